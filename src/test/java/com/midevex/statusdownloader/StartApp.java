/*
 * Test helpers that launch MainActivity through the package's launcher intent and pump the main
 * looper until a condition holds, plus a test that starts PublisherServer, waits for the more-apps
 * title and prints the toolbar, buttons and listed apps. MainActivityTest imports launch,
 * launchIntent and waitUntil statically.
 */
package com.midevex.statusdownloader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;

import com.midevex.statusdownloader.activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import publisher.PublisherServer;

/** The app's start (README): the publisher stand-in serves its lists and Android's launcher intent starts MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's launcher entry, so the activity starts
        // as it would from the home screen.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static MainActivity launch() {
        // setup runs create, start, post-create, resume and visible, so the layout is attached and
        // shown when this returns.
        return Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
    }

    /** Runs the main looper, where Volley and Glide deliver, until done holds or 10 s have passed. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 500 rounds, each an idle plus a 20 ms sleep, bound the wait near 10 s; the sleep lets
        // network threads make progress between idles.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    @Test
    public void start() throws Exception {
        HttpServer server = PublisherServer.start();
        MainActivity activity = launch();
        final TextView adsTitle = activity.findViewById(R.id.text_ads);
        waitUntil(() -> adsTitle.isShown());
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.tool_bar)).getTitle());
        System.out.println("Buttons: " + ((Button) activity.findViewById(R.id.start_button)).getText()
                + ", " + ((Button) activity.findViewById(R.id.how_to_use_button)).getText());
        System.out.println(adsTitle.getText());
        RecyclerView row = activity.findViewById(R.id.more_app_recycler_view);
        for (int i = 0; i < row.getChildCount(); i++) {
            System.out.println("  " + ((TextView) row.getChildAt(i).findViewById(R.id.app_name)).getText());
        }
        // This leaves the proxy properties set; MainActivityTest clears them in its After method.
        server.stop(0);
    }
}
