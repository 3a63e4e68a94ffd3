/*
 * Turns a list of packages into rows that show each package's name and an image loaded through
 * Glide, and reports row taps to a listener as adapter positions.
 */
package com.prileto.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prileto.R;
import com.prileto.database.tables.PackageTable;

import java.util.List;

public class BookPackageAdapter extends RecyclerView.Adapter<BookPackageAdapter.ItemRowHolder> {
    private final List<PackageTable> dataList;
    private final Context mContext;
    /**
     * Each holder captures the listener when it is created, so a listener set after rows exist
     * does not reach those rows.
     */
    private OnItemClickListener listener;

    public BookPackageAdapter(Context context, List<PackageTable> dataList) {
        this.dataList = dataList;
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_row_package, parent, false);
        return new ItemRowHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {
        final PackageTable singleItem = dataList.get(position);

        holder.title.setText(singleItem.getName());
        // A loading drawable shows until the image arrives; AUTOMATIC lets Glide choose what to
        // cache on disk.
        Glide.with(mContext)
                .load(singleItem.getImage())
                .placeholder(R.drawable.loading)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which is what callers test before hiding a section.
        return dataList != null ? dataList.size() : 0;
    }

    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        private ItemRowHolder(View view, final OnItemClickListener listener) {
            super(view);
            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);

            view.setOnClickListener(v -> {
                if (listener != null) {
                    // The current position is read at tap time; NO_POSITION, reported while the
                    // row is being removed or relaid out, drops the tap.
                    final int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
