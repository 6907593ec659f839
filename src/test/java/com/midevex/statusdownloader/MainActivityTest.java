/*
 * Robolectric tests of the app end to end: MainActivity's toolbar, buttons, banner, more-apps row,
 * menu items, storage permission flow and back-press exit dialog, plus the status and how-to
 * screens it opens. Before each test PublisherServer starts and routes HTTP through itself; After
 * stops it and clears the proxy properties so later code doesn't inherit them. Tests that need the
 * app lists use launchAndLoad to wait for them, and offline cases first clear the shadow active
 * network so ConnectionDetector reports no connection.
 */
package com.midevex.statusdownloader;

import static com.midevex.statusdownloader.StartApp.launch;
import static com.midevex.statusdownloader.StartApp.launchIntent;
import static com.midevex.statusdownloader.StartApp.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.android.gms.ads.AdView;
import com.midevex.statusdownloader.activities.HowToUse_Activity;
import com.midevex.statusdownloader.activities.MainActivity;
import com.midevex.statusdownloader.activities.Status_Downloader_Activity;
import com.midevex.statusdownloader.utils.AppData;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import publisher.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The pair the start button requests; the permission results below are passed back in this
     * order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Shared application context; shadows reached through it, such as connectivity and the package
     * manager, change what launched activities see.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startPublisher() throws Exception {
        server = PublisherServer.start();
    }

    @After
    public void stopPublisher() {
        server.stop(0);
        // Clearing the proxy keeps later HTTP from being routed to the closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void goOffline() {
        // A null active network makes getActiveNetworkInfo return null, which ConnectionDetector
        // reads as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static MainActivity launchAndLoad() throws InterruptedException {
        final MainActivity activity = launch();
        // The more-apps layout showing is taken as the sign that the publisher lists have loaded;
        // the offline test shows it stays hidden otherwise.
        waitUntil(() -> activity.findViewById(R.id.more_apps_lay_out).isShown());
        return activity;
    }

    private Intent nextStarted(MainActivity activity) {
        // Takes the oldest started intent not yet checked, or null when none is left; each call
        // consumes one.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Dialog shownDialog() {
        // Takes the most recently created dialog and fails unless it is on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void mainScreenShowsToolbarButtonsAndSizedBackground() {
        goOffline();
        MainActivity activity = launch();
        assertEquals("Status Downloader", ((Toolbar) activity.findViewById(R.id.tool_bar)).getTitle());
        assertEquals("Start", text(activity.findViewById(R.id.start_button)));
        assertEquals("How to use", text(activity.findViewById(R.id.how_to_use_button)));
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Heights are percentages of the screen height with integer division: at 1920 px, 960 and
        // 288.
        assertEquals(height * 50 / 100, activity.findViewById(R.id.bg_layout).getLayoutParams().height);
        assertEquals(height * 15 / 100, activity.findViewById(R.id.bg_layout_dummy).getLayoutParams().height);
        // offline: no lists, no banner
        assertFalse(activity.findViewById(R.id.more_apps_lay_out).isShown());
        assertFalse(activity.findViewById(R.id.banner_lay).isShown());
    }

    @Test
    public void moreAppsRowShowsTheHighAppsNotInstalled() throws Exception {
        // Without this install the row's second app is the video player, as the tap test shows;
        // installed, it is left out and File Manager moves up.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.samplepublisher.videoplayer";
        shadowOf(context.getPackageManager()).installPackage(installed);
        MainActivity activity = launchAndLoad();
        assertEquals(2, AppData.latestApps.size());
        assertEquals("More Apps from Sample Publisher [AD]", text(activity.findViewById(R.id.text_ads)));
        final RecyclerView row = activity.findViewById(R.id.more_app_recycler_view);
        // Three high apps, as the rotation test counts, minus the installed one leave two rows.
        assertEquals(2, row.getChildCount());
        assertEquals("Photo Editor", text(row.getChildAt(0).findViewById(R.id.app_name)));
        assertEquals("File Manager", text(row.getChildAt(1).findViewById(R.id.app_name)));
        // Glide fades the fetched icon in over the placeholder, unless it still holds it from an earlier load
        final ImageView icon = row.getChildAt(1).findViewById(R.id.app_icon);
        waitUntil(() -> {
            Drawable shown = icon.getDrawable();
            // Layer 1 of a fade is the incoming image, so both the fading and the direct path to a
            // loaded icon end the wait.
            return (shown instanceof TransitionDrawable ? ((TransitionDrawable) shown).getDrawable(1) : shown) instanceof GlideDrawable;
        });
    }

    @Test
    public void rotatingWhileTheListsLoadLoadsEachListOnceIntoTheNewScreen() throws Exception {
        // create then recreate replaces the first activity while its list requests may still be
        // pending, as a rotation does; the test checks the results reach the new instance only
        // once.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launchIntent()).create().recreate().get();
        waitUntil(() -> activity.findViewById(R.id.more_apps_lay_out).isShown());
        // The extra wait and idle let any late or duplicate responses arrive, so the counts below
        // would grow if a list loaded twice.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AppData.latestApps.size());
        // Three rows, since no high app is installed in this test.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.more_app_recycler_view)).getChildCount());
        activity.onBackPressed();
        // The exit dialog is filled from the loaded data in the recreated activity too.
        assertEquals("Photo Frames", text(shownDialog().findViewById(R.id.firstText)));
    }

    @Test
    public void tappingAnAppOpensItsUrlAndTheTitleOpensTheStoreSearch() throws Exception {
        MainActivity activity = launchAndLoad();
        RecyclerView row = activity.findViewById(R.id.more_app_recycler_view);
        View second = row.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // Centre of the second row in the RecyclerView's own coordinates, so the child lookup
        // under the touch finds it.
        float x = second.getLeft() + second.getWidth() / 2f, y = second.getTop() + second.getHeight() / 2f;
        // A down and an up at the same point and time make one single tap for a gesture detector.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        Intent open = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // With nothing installed, the second high app is the video player.
        assertEquals("https://play.google.com/store/apps/details?id=com.samplepublisher.videoplayer", open.getDataString());
        activity.findViewById(R.id.text_ads).performClick();
        // The title opens a store search by publisher rather than a single app's page.
        assertEquals("market://search?q=pub:Sample+Publisher", nextStarted(activity).getDataString());
    }

    @Test
    public void anUnreachablePublisherShowsTheTimeoutToast() throws Exception {
        // The server is stopped while the proxy properties still point at its port, so the list
        // requests fail and the test waits for the toast shown for that.
        server.stop(0);
        launch();
        waitUntil(() -> "error_network_timeout".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bannerSpaceOpensAndAnAdViewIsAdded() {
        MainActivity activity = launch();
        float density = activity.getResources().getDisplayMetrics().density;
        // The banner spacer is 5 dp with truncation: at density 1.5 that is 7 px.
        assertEquals((int) (5 * density), activity.findViewById(R.id.bannerspace).getLayoutParams().height);
        assertTrue(activity.findViewById(R.id.banner_lay).isShown());
        // Only the view's insertion is checked, as the AdView used here loads nothing.
        assertTrue(((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void startWithoutStorageAsksAndFollowsTheAnswer() {
        MainActivity activity = launch();
        activity.findViewById(R.id.start_button).performClick();
        // Without grants, the click requests both storage permissions at once, in STORAGE's order.
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Drops intents queued earlier, so the next check sees only what the grant result starts.
        shadowOf(activity).clearNextStartedActivities();
        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        // Both granted: the status screen opens.
        activity.onRequestPermissionsResult(102, STORAGE, new int[]{granted, granted});
        assertEquals(Status_Downloader_Activity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // One denial is enough to bring up the refusal dialog.
        activity.onRequestPermissionsResult(102, STORAGE, new int[]{granted, denied});
        AlertDialog refused = (AlertDialog) shownDialog();
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the button click before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app's own details page.
        assertEquals("package:com.midevex.statusdownloader", settings.getDataString());
        assertFalse(refused.isShowing());

        // Both denied gives the same dialog; its negative button only closes it and starts
        // nothing.
        activity.onRequestPermissionsResult(102, STORAGE, new int[]{denied, denied});
        refused = (AlertDialog) shownDialog();
        refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refused.isShowing());
        assertNull(nextStarted(activity));
    }

    @Test
    public void startWithStorageGrantedOpensTheStatusDownloaderWhichSavesTheTappedStatus() throws Exception {
        // Granted up front, so the start click skips the request and opens the status screen
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity activity = launch();
        activity.findViewById(R.id.start_button).performClick();
        Intent start = nextStarted(activity);
        assertEquals(Status_Downloader_Activity.class.getName(), start.getComponent().getClassName());
        // no statuses folder yet: an empty list
        ListView list = Robolectric.buildActivity(Status_Downloader_Activity.class, start).setup().get().findViewById(R.id.status_list);
        assertEquals(0, list.getCount());

        // The folder the status screen scans; each new build of the screen rescans it in onCreate.
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        Files.write(new File(statuses, "photo.jpg").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(statuses, "clip.mp4").toPath(), new byte[]{4, 5, 6, 7});
        list = Robolectric.buildActivity(Status_Downloader_Activity.class, start).setup().get().findViewById(R.id.status_list);
        assertEquals(2, list.getCount());
        // listFiles promises no order, so the clip's position is looked up rather than assumed.
        int clip = "clip.mp4".equals(list.getItemAtPosition(0)) ? 0 : 1;
        // A null view is enough, as the screen's listener only uses the position.
        list.performItemClick(null, clip, clip);
        File saved = new File(Environment.getExternalStorageDirectory(), "StatusDownloader/clip.mp4");
        // The copy must match the source bytes exactly.
        assertArrayEquals(new byte[]{4, 5, 6, 7}, Files.readAllBytes(saved.toPath()));
        assertEquals("Saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void howToUseOpensTheSteps() {
        MainActivity activity = launch();
        activity.findViewById(R.id.how_to_use_button).performClick();
        Intent howTo = nextStarted(activity);
        assertEquals(HowToUse_Activity.class.getName(), howTo.getComponent().getClassName());
        HowToUse_Activity screen = Robolectric.buildActivity(HowToUse_Activity.class, howTo).setup().get();
        // The first child of the content frame is the root of the inflated layout.
        View steps = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(R.string.how_to_use_steps), text(steps));
    }

    @Test
    public void moreMenuOpensTheStoreSearchOnlineAndTheNoInternetDialogOffline() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.more);
        // Online, the More item opens the publisher search straight away.
        assertEquals("market://search?q=pub:Sample+Publisher", nextStarted(activity).getDataString());

        goOffline();
        activity = launch();
        // Each pass reopens the no-internet dialog and checks that both the exit and the cancel
        // button just dismiss it.
        for (int button : new int[]{R.id.btn_exit, R.id.btn_cancel}) {
            shadowOf(activity).clickMenuItem(R.id.more);
            Dialog dialog = shownDialog();
            assertEquals("Sorry No Internet Connection, Please try again later", text(dialog.findViewById(R.id.txt_title)));
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        // Neither button starts anything while offline.
        assertNull(nextStarted(activity));
    }

    @Test
    public void likeMenuOpensThisAppsStorePageOnlineAndTheNoInternetDialogOffline() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.like);
        // Online, Like opens this app's own store listing.
        assertEquals("market://details?id=com.midevex.statusdownloader", nextStarted(activity).getDataString());

        goOffline();
        activity = launch();
        shadowOf(activity).clickMenuItem(R.id.like);
        assertEquals("Sorry No Internet Connection, Please try again later", text(shownDialog().findViewById(R.id.txt_title)));
    }

    @Test
    public void backOnlineShowsTheExitDialogWithTheFirstFourApps() throws Exception {
        MainActivity activity = launchAndLoad();
        activity.onBackPressed();
        Dialog dialog = shownDialog();
        // Four slots filled in order from the loaded data; tapping a slot's image opens that app's
        // page.
        assertEquals("Photo Frames", text(dialog.findViewById(R.id.firstText)));
        assertEquals("Video Maker", text(dialog.findViewById(R.id.secondText)));
        assertEquals("Voice Recorder", text(dialog.findViewById(R.id.thirdText)));
        assertEquals("QR Scanner", text(dialog.findViewById(R.id.fourthText)));
        dialog.findViewById(R.id.fourthImage).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.samplepublisher.qrscanner", nextStarted(activity).getDataString());
        // Cancel hides the dialog without finishing; a second back press brings it back, and exit
        // finishes the activity.
        dialog.findViewById(R.id.cancelImage).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        shownDialog().findViewById(R.id.exitImage).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOfflineClosesTheApp() {
        goOffline();
        MainActivity activity = launch();
        activity.onBackPressed();
        // Offline, back skips the dialog and finishes at once.
        assertTrue(activity.isFinishing());
    }
}
