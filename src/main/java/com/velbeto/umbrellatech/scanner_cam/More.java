package com.velbeto.umbrellatech.scanner_cam;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The "More" screen opened from the scanner screen.
 */
public class More extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
    }
}
