package com.velbeto.umbrellatech.scanner_cam.helper;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.velbeto.umbrellatech.scanner_cam.MyRecyclerViewAdapter;

import java.util.ArrayList;

/**
 * Drag in all four directions reorders the pages of the grid; there is no swipe. A drag starts
 * only when the adapter calls onStartDrag, not from the helper's own long press.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final MyRecyclerViewAdapter mAdapter;

    public SimpleItemTouchHelperCallback(MyRecyclerViewAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        ArrayList<Bitmap> pages = mAdapter.getItemList();
        pages.add(to, pages.remove(from));
        mAdapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
