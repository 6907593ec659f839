package com.midevex.statusdownloader.utils;

import java.util.ArrayList;

public class AppData {

    public static ArrayList<AppInfo> latestApps = new ArrayList<>();
    public static ArrayList<AppInfo> highApps = new ArrayList<>();
    // Package names of the apps installed on the device
    public static ArrayList<String> downloadedApps = new ArrayList<>();
}
