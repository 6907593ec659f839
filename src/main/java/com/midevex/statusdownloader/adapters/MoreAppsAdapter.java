/*
 * RecyclerView adapter that shows one row per AppInfo in the list passed in, with the app's name
 * and an icon Glide loads from its image URL. Rows inflate more_app_item, and the ViewHolder looks
 * up the icon and name views once, so binding only sets content. The adapter keeps the caller's
 * list itself, so its item count follows changes to that list.
 */
package com.midevex.statusdownloader.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.midevex.statusdownloader.R;
import com.midevex.statusdownloader.utils.AppInfo;

import java.util.ArrayList;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.ViewHolder> {

    private Context context;
    private ArrayList<AppInfo> apps;

    public MoreAppsAdapter(Context context, ArrayList<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.more_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppInfo app = apps.get(position);
        holder.appName.setText(app.getAppName());
        // Glide is given the application context, so loads aren't bound to the activity's
        // lifecycle; ic_stub shows while loading and the launcher icon if the load fails.
        Glide.with(context.getApplicationContext())
                .load(app.getImgUrl())
                .placeholder(R.drawable.ic_stub)
                .error(R.mipmap.ic_launcher)
                .into(holder.appIcon);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView appIcon;
        TextView appName;

        ViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.app_icon);
            appName = itemView.findViewById(R.id.app_name);
        }
    }
}
