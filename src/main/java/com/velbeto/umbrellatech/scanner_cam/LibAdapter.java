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
public class LibAdapter extends RecyclerView.Adapter<LibAdapter.CarsViewHolder> {

    private ArrayList<LibItem> horizontalCarList;
    private final Context context;
    private OnCarItemClickListener listener;

    public LibAdapter(ArrayList<LibItem> horizontalCarList, Context context) {
        this.horizontalCarList = horizontalCarList;
        this.context = context;
    }

    @Override
    public CarsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CarsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_lib, parent, false));
    }

    @Override
    public void onBindViewHolder(final CarsViewHolder holder, int position) {
        LibItem item = horizontalCarList.get(position);
        holder.tvName.setText(item.getFileName());
        holder.tvDate.setText(item.getFileDate());
        boolean pdf = item.getFileType() == 1;
        holder.imgType.setImageResource(pdf ? R.mipmap.ic_pdf : R.mipmap.ic_raw);
        holder.imgAction.setImageResource(pdf ? R.mipmap.ic_share : R.mipmap.ic_delete);
        holder.itemView.setBackgroundResource(item.isSelected() ? R.color.selected : R.color.unselected);
    }

    @Override
    public int getItemCount() {
        return horizontalCarList.size();
    }

    public void setItemlist(ArrayList<LibItem> horizontalCarList) {
        this.horizontalCarList = horizontalCarList;
    }

    public ArrayList<LibItem> getHorizontalCarList() {
        return horizontalCarList;
    }

    public void setOnCarItemClickListener(OnCarItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnCarItemClickListener {
        void onWhatsAppClicked(int position, LibItem item, CarsViewHolder viewHolder);

        void onShareClicked(int position, LibItem item, CarsViewHolder viewHolder);

        void onLongClicked(int position, LibItem item, CarsViewHolder viewHolder);
    }

    public class CarsViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvDate;
        ImageView imgType, imgAction;

        CarsViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            imgType = (ImageView) itemView.findViewById(R.id.img_type);
            imgAction = (ImageView) itemView.findViewById(R.id.img_action);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    listener.onWhatsAppClicked(position, horizontalCarList.get(position), CarsViewHolder.this);
                }
            });
            imgAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    listener.onShareClicked(position, horizontalCarList.get(position), CarsViewHolder.this);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = getAdapterPosition();
                    listener.onLongClicked(position, horizontalCarList.get(position), CarsViewHolder.this);
                    return true;
                }
            });
        }
    }
}
