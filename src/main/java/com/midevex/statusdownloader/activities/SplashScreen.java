/*
 * Scales dp by the system display density, truncating: 10 dp at density 2.75 gives 27.
 */
package com.midevex.statusdownloader.activities;

import android.content.res.Resources;

public class SplashScreen {

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
