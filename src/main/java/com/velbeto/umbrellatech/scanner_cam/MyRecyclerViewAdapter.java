/*
 * Shows page bitmaps in a grid. A tap reports the view, position and bitmap to an optional click
 * listener, and a long press hands the holder to the drag listener. Because getItemList returns
 * the same list the caller passed in, a drag that reorders it through the touch helper callback
 * changes the page order the caller sees.
 */
package com.velbeto.umbrellatech.scanner_cam;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velbeto.umbrellatech.scanner_cam.helper.OnStartDragListener;

import java.util.ArrayList;

/**
 * The page grid of MainActivity. It shows the very list it is given; a tap reports the page to
 * the click listener and a long press starts a drag.
 */
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    private ArrayList<Bitmap> mItemsList;
    private final LayoutInflater mInflater;
    /**
     * Required: onLongClick calls it with no null check.
     */
    private final OnStartDragListener mDragStartListener;
    /**
     * Optional: taps are dropped while it is null.
     */
    private ItemClickListener mClickListener;

    public MyRecyclerViewAdapter(Context context, ArrayList<Bitmap> itemsList, OnStartDragListener dragStartListener) {
        mInflater = LayoutInflater.from(context);
        mItemsList = itemsList;
        mDragStartListener = dragStartListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_page, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.imgPage.setImageBitmap(mItemsList.get(position));
    }

    @Override
    public int getItemCount() {
        return mItemsList.size();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    /**
     * Swaps the backing list without a refresh; the caller must notify.
     */
    public void setItemlist(ArrayList<Bitmap> itemsList) {
        mItemsList = itemsList;
    }

    public ArrayList<Bitmap> getItemList() {
        return mItemsList;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position, Bitmap bitmap);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView imgPage;

        ViewHolder(View itemView) {
            super(itemView);
            imgPage = itemView.findViewById(R.id.img_page);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION comes back while a row is being removed or before a data change is laid
            // out; such taps are ignored so that the list is never indexed with -1.
            if (mClickListener != null && position != RecyclerView.NO_POSITION) {
                mClickListener.onItemClick(view, position, mItemsList.get(position));
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so onClick does not run as well.
            mDragStartListener.onStartDrag(this);
            return true;
        }
    }
}
