package com.velbeto.umbrellatech.scanner_cam;

import android.graphics.Bitmap;

/**
 * Holds the page click callback that MainActivity declares.
 */
public class ImageAdapter {

    public interface OnItemClickListener {
        void onItemClicked(int pos, Bitmap bitmp);
    }
}
