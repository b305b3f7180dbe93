/*
 * Binds library entries to rows and forwards row taps, long presses and action-icon taps to one
 * listener, with the row's adapter position, its entry and its holder. The adapter reads the list
 * it was given or set and holds no copy, so a caller that replaces or edits that list must notify
 * the adapter itself. A type of 1 picks the PDF and share icons, and the selected flag picks the
 * row background.
 */
package com.velbeto.umbrellatech.scanner_cam;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The library list. A row shows the name, the date, the type and whether it is selected; its
 * action control deletes a document (type 0) or shares a PDF (type 1).
 */
public class LibAdapter extends RecyclerView.Adapter<LibAdapter.LibViewHolder> {

    /**
     * Read on every bind and every click; setItemlist swaps it without a refresh.
     */
    private ArrayList<LibItem> itemList;
    private final Context context;
    /**
     * Set through setOnItemClickListener; the row handlers call it with no null check, so it must
     * be set before any row is tapped.
     */
    private OnItemClickListener listener;

    public LibAdapter(ArrayList<LibItem> itemList, Context context) {
        this.itemList = itemList;
        this.context = context;
    }

    @Override
    public LibViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LibViewHolder(LayoutInflater.from(context).inflate(R.layout.item_lib, parent, false));
    }

    @Override
    public void onBindViewHolder(final LibViewHolder holder, int position) {
        LibItem item = itemList.get(position);
        holder.tvName.setText(item.getFileName());
        holder.tvDate.setText(item.getFileDate());
        // Only type 1 counts as a PDF; type 0, or any other value, shows the raw icon and the
        // delete action.
        boolean pdf = item.getFileType() == 1;
        holder.imgType.setImageResource(pdf ? R.mipmap.ic_pdf : R.mipmap.ic_raw);
        holder.imgAction.setImageResource(pdf ? R.mipmap.ic_share : R.mipmap.ic_delete);
        // The background is set on every bind in both states, so a recycled row does not keep an
        // earlier row's highlight.
        holder.itemView.setBackgroundResource(item.isSelected() ? R.color.selected : R.color.unselected);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Does not call notifyDataSetChanged; the caller must.
     */
    public void setItemlist(ArrayList<LibItem> itemList) {
        this.itemList = itemList;
    }

    public ArrayList<LibItem> getItemList() {
        return itemList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClicked(int position, LibItem item, LibViewHolder viewHolder);

        void onActionClicked(int position, LibItem item, LibViewHolder viewHolder);

        void onLongClicked(int position, LibItem item, LibViewHolder viewHolder);
    }

    public class LibViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvDate;
        ImageView imgType, imgAction;

        LibViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDate = itemView.findViewById(R.id.tv_date);
            imgType = itemView.findViewById(R.id.img_type);
            imgAction = itemView.findViewById(R.id.img_action);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time rather than captured at bind time, so it
                    // follows moves and removals made since the row was bound.
                    int position = getAdapterPosition();
                    listener.onItemClicked(position, itemList.get(position), LibViewHolder.this);
                }
            });
            imgAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    listener.onActionClicked(position, itemList.get(position), LibViewHolder.this);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = getAdapterPosition();
                    listener.onLongClicked(position, itemList.get(position), LibViewHolder.this);
                    // Returning true consumes the long press, so a click does not fire as well.
                    return true;
                }
            });
        }
    }
}
