/*
 * Screen that, when created, only inflates activity_how_to_use; the tests find its first content
 * child showing the how_to_use_steps string.
 */
package com.midevex.statusdownloader.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.midevex.statusdownloader.R;

public class HowToUse_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use);
    }
}
