/*
 * Lists the image and video files found in a fixed .Statuses folder under external storage, and
 * copies a tapped one into a StatusDownloader folder there. onCreate fills the statuses field and
 * a list of names in the same order, so one list position indexes both. The click listener hands
 * statuses.get(position) to saveStatus, which streams the bytes into the copy and reports the
 * result with a toast.
 */
package com.midevex.statusdownloader.activities;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.midevex.statusdownloader.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Status_Downloader_Activity extends AppCompatActivity {

    /**
     * Files behind the list rows, index-aligned with the adapter's names; filled once, in
     * onCreate.
     */
    private final ArrayList<File> statuses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_downloader);

        File statusDir = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        ArrayList<String> names = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable; the list then stays
        // empty rather than failing.
        File[] files = statusDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Matching uses the lower-cased name, so PHOTO.JPG is kept while notes.txt is
                // skipped.
                String name = file.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".mp4")) {
                    statuses.add(file);
                    names.add(file.getName());
                }
            }
        }

        ListView statusList = findViewById(R.id.status_list);
        statusList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        statusList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                saveStatus(statuses.get(position));
            }
        });
    }

    private void saveStatus(File status) {
        File saveDir = new File(Environment.getExternalStorageDirectory(), "StatusDownloader");
        // The copy keeps the source's name, so saving the same status again overwrites the earlier
        // copy.
        File copy = new File(saveDir, status.getName());
        // The mkdirs result is not checked; if the folder can't be made, opening the output stream
        // throws and the catch shows the failure toast.
        saveDir.mkdirs();
        try (InputStream in = new FileInputStream(status); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of file, and only the count read is written, so a last
            // partial 8 KB chunk adds no stale bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            Toast.makeText(this, "Saved to " + copy.getPath(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the status", Toast.LENGTH_SHORT).show();
        }
    }
}
