/*
 * Runs the home screen: it sizes its layout from the display, lets the user into
 * Status_Downloader_Activity only once read and write storage permissions are granted, and, when a
 * connection is found at startup, loads a banner ad and three remote XML app lists. The lists are
 * fetched one after another through one Volley queue, and loadStep decides where each parsed list
 * goes: first into appList for the exit dialog, then AppData.latestApps, then AppData.highApps
 * after installed packages are filtered out, which fills the horizontal recycler. isConnected is
 * read once in onCreate. It decides whether back shows the exit dialog, whether store menu actions
 * run or show the no-internet dialog, and whether exit tiles get click handlers. onDestroy cancels
 * and stops the queue.
 */
package com.midevex.statusdownloader.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.midevex.statusdownloader.R;
import com.midevex.statusdownloader.adapters.MoreAppsAdapter;
import com.midevex.statusdownloader.listeners.ClickListener;
import com.midevex.statusdownloader.listeners.RecyclerItemTouchListener;
import com.midevex.statusdownloader.utils.AppData;
import com.midevex.statusdownloader.utils.AppInfo;
import com.midevex.statusdownloader.utils.ConnectionDetector;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MainActivity extends AppCompatActivity {

    /**
     * Built fresh on each exit() call and kept in a field so the dialog's button listeners can
     * dismiss it.
     */
    private Dialog exitDialog;
    /**
     * Static reference set to the current instance in onCreate, so it points at the most recently
     * created MainActivity.
     */
    static Context activityContext;
    /**
     * Captured once in onCreate; screenWidth sizes the no-internet dialog and screenHeight the
     * header areas.
     */
    private int screenWidth, screenHeight;

    /**
     * Derived in exit() from the display: width minus a tenth and height minus a twenty-fourth, so
     * a 1080x1920 display gives 972x1840.
     */
    private int exitDialogWidth, exitDialogHeight;
    private int displayWidth, displayHeight;
    /**
     * One shared pulsing animation built in onCreate; exit() uses it, so it must not run before
     * onCreate.
     */
    private Animation pulseAnimation;
    /**
     * onRequestPermissionsResult compares against this value to recognise the storage request's
     * answer.
     */
    private final int storagePermissionRequestCode = 102;
    // Details of the recyclerView
    private ArrayList<AppInfo> appList;
    private RecyclerView moreAppsRecycler;
    private MoreAppsAdapter moreAppsAdapter;

    // Internet connection flag, also gates ads
    private boolean isConnected = false;
    private ConnectionDetector conDet;
    /**
     * Selects which list the next response fills: 0 appList, 1 AppData.latestApps, 2
     * AppData.highApps; reset in onCreate and advanced only after a successful parse.
     */
    private int loadStep;
    /**
     * Created on the first fetch and reused by each chained fetch; onDestroy cancels and stops it.
     */
    private RequestQueue requestQueue;
    private ArrayList<String> urlHistory = new ArrayList<>();
    /**
     * First list fetched; its first four entries fill the exit dialog tiles.
     */
    private String firstAppsUrl = "http://publisher.example/pf1.xml";
    /**
     * Last list fetched; it is filtered against installed packages and shown in the recycler.
     */
    static String highAppsUrl = "http://publisher.example/highapps.xml";
    /**
     * Second list fetched; its entries are appended to AppData.latestApps.
     */
    private String latestAppsUrl = "http://publisher.example/latestapps.xml";

    //  open link to web
    private void openLink(MainActivity mainActivity, String url) {
        // If no installed app can handle the URL, nothing starts and nothing is shown, rather than
        // an ActivityNotFoundException being thrown.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (i.resolveActivity(mainActivity.getPackageManager()) != null)
            mainActivity.startActivity(i);
    }

    /**
     * Takes the first descendant element with the tag, then its first child node, and returns that
     * node's value, which for a text child is the text itself, e.g. <name>Foo</name> gives "Foo";
     * called for name, url and image of each app element.
     */
    private static String getXmlValue(String tagName, Element element) {
        NodeList nodeList = element.getElementsByTagName(tagName);
        Node node = nodeList.item(0);
        NodeList childNodeList = node.getChildNodes();
        node = childNodeList.item(0);
        return node.getNodeValue();
    }

    /**
     * Shown when storage permissions are refused; it cannot be cancelled, so the user has to pick
     * one of the two buttons.
     */
    private void showStoragePermissionDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("App requires Storage permissions to work perfectly..!");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the system details page for this app's own package, where permissions can
                // be granted by hand; the user then taps start again to enter.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only closes the dialog; the activity stays open.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Called only from onCreate, and only when a connection was found.
     */
    private void loadBannerAd() {
        try {
            RelativeLayout l = findViewById(R.id.bannerspace);

            // Shrinks the spacer to 5 dp via SplashScreen.dpToPx and reveals the container that
            // holds the banner.
            l.getLayoutParams().height = SplashScreen.dpToPx(5);
            LinearLayout lv = findViewById(R.id.banner_lay);
            lv.setVisibility(View.VISIBLE);
            // The ad view is built in code with the standard banner size and the unit id from
            // string resources, then added into the banner frame.
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            String banner_ad_id = this.getResources().getString(R.string.banner_ad_id);
            mAdView.setAdUnitId(banner_ad_id);
            FrameLayout f = findViewById(R.id.banner);
            f.addView(mAdView);
            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            // Any failure here is printed and swallowed, so the screen keeps working without a
            // banner.
            e.printStackTrace();
        }

    }

    /**
     * Modal, untitled dialog whose width is screenWidth / 1.2, e.g. 1080 px gives 900 px, with
     * wrapped height; both buttons only close it.
     */
    public void No_Internet_Dialouge() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_title);
        dialog.getWindow().setLayout((int) (screenWidth / 1.2), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_round);
        dialog.show();
        // Set after show, it still blocks the back key and outside touches from closing the
        // dialog.
        dialog.setCancelable(false);
        TextView dialog_txt = dialog.findViewById(R.id.txt_title);
        dialog_txt.setText("Sorry No Internet Connection, Please try again later");
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setText("Cancel");
        Button btn_exit = dialog.findViewById(R.id.btn_exit);
        btn_exit.setText("Ok");
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No cancel listener is set, so cancelling has the same visible effect as the
                // other button's dismiss.
                dialog.cancel();
            }
        });
    }

    /**
     * Builds the exit dialog sized from the display with four app tiles; reached only from
     * onBackPressed when isConnected is true.
     */
    public void exit() {

        exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.exit_screen);

        // Reads the display again here rather than reusing screenWidth and screenHeight from
        // onCreate.
        displayWidth = getResources().getDisplayMetrics().widthPixels;
        displayHeight = getResources().getDisplayMetrics().heightPixels;

        exitDialogWidth = displayWidth - (displayWidth / 10);
        exitDialogHeight = displayHeight - (displayHeight / 24);

        LinearLayout linear1 = exitDialog.findViewById(R.id.exitlinear);
        // With a dialog height of 1840, 1840 / 1.3 gives 1415 px after truncation.
        linear1.getLayoutParams().height = (int) (exitDialogHeight / 1.3);

        LinearLayout linear442 = exitDialog.findViewById(R.id.linear442);
        linear442.getLayoutParams().width = exitDialogWidth;
        // For 1840: 1840 / 10 = 184, plus 4.5 times (1840 / 12 = 153) = 688.5 truncated to 688,
        // for 872 px.
        linear442.getLayoutParams().height = (exitDialogHeight / 10) + (int) (4.5 * (exitDialogHeight / 12));

        LinearLayout linear22 = exitDialog.findViewById(R.id.linear22);
        linear22.getLayoutParams().width = exitDialogWidth;
        // Integer division first: 1840 / 12 = 153, times 6 gives 918 px.
        linear22.getLayoutParams().height = ((exitDialogHeight) / 12) * 6;

        RelativeLayout real12 = exitDialog.findViewById(R.id.real12);
        real12.getLayoutParams().width = exitDialogWidth;
        // 1840 / 15 = 122, and 1.8 x 122 = 219.6 truncates to 219 px.
        real12.getLayoutParams().height = (int) (1.8 * ((exitDialogHeight) / 15));

        RelativeLayout real22 = exitDialog.findViewById(R.id.real22);
        real22.getLayoutParams().width = exitDialogWidth;
        // 1.5 x 122 gives 183 px for the same 1840 height.
        real22.getLayoutParams().height = (int) (1.5 * ((exitDialogHeight) / 15));

        View v = exitDialog.findViewById(R.id.view2);
        v.getLayoutParams().width = exitDialogWidth;
        // 1840 / 11 gives 167 px.
        v.getLayoutParams().height = (exitDialogHeight / 11);

        ImageView firstImage = exitDialog.findViewById(R.id.firstImage);
        // Square tiles, each a third of the dialog width less 20 px, e.g. 972 / 3 - 20 = 304 px.
        firstImage.getLayoutParams().width = (exitDialogWidth / 3) - 20;
        firstImage.getLayoutParams().height = (exitDialogWidth / 3) - 20;

        ImageView secondImage = exitDialog.findViewById(R.id.secondImage);
        secondImage.getLayoutParams().width = (exitDialogWidth / 3) - 20;
        secondImage.getLayoutParams().height = (exitDialogWidth / 3) - 20;

        ImageView thirdImage = exitDialog.findViewById(R.id.thirdImage);
        thirdImage.getLayoutParams().width = (exitDialogWidth / 3) - 20;
        thirdImage.getLayoutParams().height = (exitDialogWidth / 3) - 20;

        ImageView fourthImage = exitDialog.findViewById(R.id.fourthImage);
        fourthImage.getLayoutParams().width = (exitDialogWidth / 3) - 20;
        fourthImage.getLayoutParams().height = (exitDialogWidth / 3) - 20;

        Button exitImage = exitDialog.findViewById(R.id.exitImage);
        // Both buttons are a quarter of the dialog width wide and a sixth of it high, e.g. 243 x
        // 162 px for 972.
        exitImage.getLayoutParams().width = exitDialogWidth / 4;
        exitImage.getLayoutParams().height = exitDialogWidth / 6;

        Button cancelImage = exitDialog.findViewById(R.id.cancelImage);
        cancelImage.getLayoutParams().width = exitDialogWidth / 4;
        cancelImage.getLayoutParams().height = exitDialogWidth / 6;

        // All four tiles share one animation object, so they pulse in step.
        firstImage.startAnimation(pulseAnimation);
        secondImage.startAnimation(pulseAnimation);
        thirdImage.startAnimation(pulseAnimation);
        fourthImage.startAnimation(pulseAnimation);

        TextView firstText = exitDialog.findViewById(R.id.firstText);
        TextView secondText = exitDialog.findViewById(R.id.secondText);
        TextView thirdText = exitDialog.findViewById(R.id.thirdText);
        TextView fourthText = exitDialog.findViewById(R.id.fourthText);

        // Names are filled only when at least four apps loaded; otherwise the layout's own texts
        // stay, and selecting a text lets a marquee-styled view scroll.
        if (appList != null && appList.size() >= 4) {
            firstText.setText(appList.get(0).getAppName());
            firstText.setSelected(true);
            secondText.setText(appList.get(1).getAppName());
            secondText.setSelected(true);
            thirdText.setText(appList.get(2).getAppName());
            thirdText.setSelected(true);
            fourthText.setText(appList.get(3).getAppName());
            fourthText.setSelected(true);
        }

        if (appList != null && appList.size() >= 4) {
            // Glide fetches each icon from the list's image URL, showing the stub while loading
            // and the launcher icon on failure; the application context keeps these loads off this
            // activity's lifecycle.
            Glide.with(getApplicationContext())
                    .load(appList.get(0).getImgUrl())

                    .placeholder(R.drawable.ic_stub)
                    .error(R.mipmap.ic_launcher)
                    .into(firstImage);
            Glide.with(getApplicationContext())
                    .load(appList.get(1).getImgUrl())

                    .placeholder(R.drawable.ic_stub)
                    .error(R.mipmap.ic_launcher)
                    .into(secondImage);
            Glide.with(getApplicationContext())
                    .load(appList.get(2).getImgUrl())

                    .placeholder(R.drawable.ic_stub)
                    .error(R.mipmap.ic_launcher)
                    .into(thirdImage);
            Glide.with(getApplicationContext())
                    .load(appList.get(3).getImgUrl())

                    .placeholder(R.drawable.ic_stub)
                    .error(R.mipmap.ic_launcher)
                    .into(fourthImage);

            // Starts the pulse again after the images are assigned.
            firstImage.startAnimation(pulseAnimation);
            secondImage.startAnimation(pulseAnimation);
            thirdImage.startAnimation(pulseAnimation);
            fourthImage.startAnimation(pulseAnimation);
        }


        // Tiles become clickable only when connected and four apps are present; each handler
        // checks the size again before indexing.
        if (isConnected) {

            if (appList != null && appList.size() >= 4) {
                firstImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the app's URL from the first list entry as a view intent.
                        if (appList != null && appList.size() >= 1)
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(appList.get(0).getAppUrl())));
                    }
                });

                secondImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (appList != null && appList.size() >= 2)
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(appList.get(1).getAppUrl())));
                    }
                });

                thirdImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (appList != null && appList.size() >= 3)
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(appList.get(2).getAppUrl())));
                    }
                });

                fourthImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (appList != null && appList.size() >= 4)
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(appList.get(3).getAppUrl())));
                    }
                });
            }


        }
        cancelImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the dialog and leaves the user on this screen.
                exitDialog.dismiss();
            }
        });

        exitImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the dialog, then ends the activity.
                exitDialog.dismiss();

                finish();
            }
        });
        // Not cancelable, so the back key and outside touches leave it open until a button is
        // chosen.
        exitDialog.setCancelable(false);
        exitDialog.show();
    }

    @Override
    public void onBackPressed() {


        // Uses the connectivity snapshot from onCreate: with a connection the exit dialog is
        // shown, otherwise the activity ends at once.
        if (isConnected) {
            exit();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Lists still loading for this screen are dropped with it
        if (requestQueue != null) {
            // The filter returns true for every request, so whichever chained fetch is pending is
            // dropped; stop then halts the queue's dispatching.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activityContext = this;
        // Reset so the first response of the chain goes into appList.
        loadStep = 0;
        conDet = new ConnectionDetector(getApplicationContext());
        // Connectivity is read only here; later changes are not reflected in isConnected.
        isConnected = conDet.isConnectingToInternet();

        // Scales from full size to 90% about the view's centre over 300 ms, reversing and
        // repeating forever, which gives a pulse.
        pulseAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        pulseAnimation.setDuration(300);
        pulseAnimation.setInterpolator(new LinearInterpolator());
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setRepeatMode(Animation.REVERSE);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);

        RelativeLayout relativeLayout = findViewById(R.id.bg_layout);
        // Header takes half the screen height, e.g. 1920 px gives 960 px; the spacer below takes
        // 15%, 288 px.
        relativeLayout.getLayoutParams().height = (screenHeight * 50) / 100;

        RelativeLayout dummy_lay = findViewById(R.id.bg_layout_dummy);
        dummy_lay.getLayoutParams().height = (screenHeight * 15) / 100;

        Button startBtn = findViewById(R.id.start_button);
        // Both main buttons are 45% of the screen width, e.g. 1080 px gives 486 px.
        startBtn.getLayoutParams().width = ((screenWidth * 45) / 100);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Entry requires both read and write storage permissions already granted.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(MainActivity.this, Status_Downloader_Activity.class));
                } else {
                    shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                    // Requests both permissions under storagePermissionRequestCode; the answer
                    // arrives in onRequestPermissionsResult.
                    requestPermissions(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, storagePermissionRequestCode);
                }
            }
        });

        Button howTouUseBtn = findViewById(R.id.how_to_use_button);
        howTouUseBtn.getLayoutParams().width = (screenWidth * 45) / 100;
        howTouUseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, HowToUse_Activity.class));
            }
        });

        RelativeLayout moreapp_layout = findViewById(R.id.more_apps_lay_out);
        // Check for internet connection and fetch the app lists
        if (isConnected) {
            // Responses append with addAll, so the lists are emptied before fetching; clear
            // empties each old shared list in place before it is replaced.
            appList = new ArrayList<AppInfo>();
            AppData.latestApps.clear();
            AppData.latestApps = new ArrayList<AppInfo>();

            AppData.highApps.clear();
            AppData.highApps = new ArrayList<AppInfo>();
            // Installed package names are gathered before the chain starts, since the third step
            // filters against them.
            AppData.downloadedApps.clear();
            for (ApplicationInfo installed : getPackageManager().getInstalledApplications(0)) {
                AppData.downloadedApps.add(installed.packageName);
            }
            // Starts the chain; each successful response requests the next list.
            xmlParsingUsingVolley(firstAppsUrl);
            loadBannerAd();


        }
        // The recycler is set up on every start but only gets an adapter when the third list
        // arrives.
        moreAppsRecycler = findViewById(R.id.more_app_recycler_view);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        moreAppsRecycler.setLayoutManager(layoutManager);
        moreAppsRecycler.setHasFixedSize(true);
        // The position indexes AppData.highApps, the same list the adapter was built over.
        moreAppsRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(this, moreAppsRecycler, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (AppData.highApps != null) {
                    String appUrl = AppData.highApps.get(position).getAppUrl();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(appUrl)));
                    } catch (ActivityNotFoundException ane) {
                        appUrl = AppData.highApps.get(position).getAppUrl();
                        String id = appUrl.substring(appUrl.lastIndexOf('=') + 1);
                        Log.e("TAG", "" + id);
                        openLink(MainActivity.this, "https://play.google.com/store/apps/details?id=" + id);
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    //    Toolbar Options Action for MoreApps and Like Buttons
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens the store search for this publisher by the market scheme; if no app handles
            // it, the exception is caught and the web page is opened through openLink; offline,
            // the no-internet dialog appears.
            case R.id.more:
                if (isConnected == true) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://search?q=pub:Sample+Publisher"));
                        startActivity(intent);
                    } catch (Exception ane) {
                        openLink(MainActivity.this, "https://play.google.com/store/apps/developer?id=Sample+Publisher");
                    }
                } else {
                    No_Internet_Dialouge();
                }
                return true;
            // Opens the store page for this app's own package, with the same web fallback and
            // offline handling.
            case R.id.like:
                if (isConnected == true) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                    } catch (Exception e) {
                        openLink(MainActivity.this, "https://play.google.com/store/apps/details?id=" +
                                getPackageName());
                    }
                } else {
                    No_Internet_Dialouge();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Results follow the request order, read then write; with both granted the downloader
        // opens, otherwise the settings dialog is shown.
        if (requestCode == storagePermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, Status_Downloader_Activity.class));
            } else {
                showStoragePermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
    public  static ArrayList<AppInfo> loadUndowloadedApp(ArrayList<AppInfo> appList){

        ArrayList<AppInfo> undownloadedApp =new ArrayList<>();
        if(appList.size()>0){
            for (int i=0;i<appList.size();i++){
                String[] data = appList.get(i).getAppUrl().split("=");
                String toCompare = data[1];

                Log.e("info ", "URl==>"+toCompare);

                if(!AppData.downloadedApps.contains(toCompare)){
                    undownloadedApp.add(appList.get(i));
                }

            }

        }

        return undownloadedApp;
    }

    /**
     * Fetches the URL as text through Volley, whose callbacks arrive on the main thread, parses it
     * into AppInfo entries and hands them to the list chosen by loadStep.
     */
    public void xmlParsingUsingVolley(final String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            DocumentBuilderFactory builderFactory
                                    = DocumentBuilderFactory.newInstance();
                            // Refuse DOCTYPE declarations so the remote XML cannot pull in external entities
                            try {
                                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                            } catch (ParserConfigurationException ignored) {
                                // Not supported by this parser
                            }

                            DocumentBuilder builder = builderFactory.newDocumentBuilder();
                            Document document = null;

                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(response));
                            document = builder.parse(inputSource);

                            // Each app element is expected to carry name, url and image children,
                            // read in that order.
                            NodeList nodeList = document.getElementsByTagName("app");
                            Element element = null;
                            ArrayList<AppInfo> appList = new ArrayList<>();
                            appList.clear();

                            for (int i = 0; i < nodeList.getLength(); i++) {
                                element = (Element) nodeList.item(i);
                                AppInfo app = new AppInfo();

                                app.setAppName(getXmlValue("name", element));
                                app.setAppUrl(getXmlValue("url", element));
                                app.setImgUrl(getXmlValue("image", element));

                                appList.add(app);
                            }
                            // The three lists are loaded one after another
                            switch (loadStep) {
                                case 0:
                                    // Writes to the field, since the local list of the same name
                                    // shadows it here.
                                    MainActivity.this.appList.addAll(appList);
                                    // Advanced before the next request, so the next response lands
                                    // in the next case.
                                    loadStep++;
                                    xmlParsingUsingVolley(latestAppsUrl);
                                    break;
                                case 1:
                                    AppData.latestApps.addAll(appList);
                                    loadStep++;

                                    xmlParsingUsingVolley(highAppsUrl);
                                    break;

                                case 2:
                                    // Only apps not already installed reach the shared list.
                                    AppData.highApps.addAll(loadUndowloadedApp(appList));
                                    // Setting the adapter information
                                    moreAppsAdapter = new MoreAppsAdapter(MainActivity.this, AppData.highApps);
                                    moreAppsRecycler.setAdapter(moreAppsAdapter);

                                    RelativeLayout more_apps_view = findViewById(R.id.more_apps_lay_out);
                                    more_apps_view.setVisibility(View.VISIBLE);
                                    moreAppsRecycler.setVisibility(View.VISIBLE);
                                    TextView adsTitle = findViewById(R.id.text_ads);
                                    adsTitle.setVisibility(View.VISIBLE);
                                    adsTitle.setText("More Apps from Sample Publisher [AD]");
                                    // Tapping the title does the same as the more menu item.
                                    adsTitle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (isConnected == true) {
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setData(Uri.parse("market://search?q=pub:Sample+Publisher"));
                                                    startActivity(intent);
                                                } catch (Exception ane) {
                                                    openLink(MainActivity.this, "https://play.google.com/store/apps/developer?id=Sample+Publisher");
                                                }
                                            } else {
                                                No_Internet_Dialouge();
                                            }
                                        }
                                    });
                                    break;
                                default:

                            }
                        } catch (Exception e) {
                            // A parse or handling failure is printed; loadStep is not advanced and
                            // no next request is made, so later lists never load.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only timeouts and missing connections show a toast; any error ends the chain
                // because no next request is made.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(MainActivity.this, "error_network_timeout", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Add the request to the RequestQueue.
        if (requestQueue == null) {
            // One queue per activity, created on the first call and reused by the chained calls.
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }
}
