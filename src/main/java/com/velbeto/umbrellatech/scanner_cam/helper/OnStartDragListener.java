package com.velbeto.umbrellatech.scanner_cam.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Told when the user starts dragging a page of the grid.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
