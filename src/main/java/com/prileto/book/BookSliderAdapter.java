/*
 * Supplies banner images to the auto-cycling slider and reports each tap as the tapped banner's
 * package id string.
 */
package com.prileto.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prileto.R;
import com.prileto.database.tables.BannerTable;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.List;

public class BookSliderAdapter extends SliderViewAdapter<BookSliderAdapter.ItemRowHolder> {

    private final Context context;
    private final List<BannerTable> bannerTables;
    /**
     * Read only when a banner is tapped, so it can be set after the adapter is attached to the
     * slider.
     */
    private OnItemClickListener listener;

    BookSliderAdapter(Context context, List<BannerTable> data) {
        this.context = context;
        this.bannerTables = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated without a parent, so layout parameters on the layout's root element are not
        // applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_book_main, null);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {
        final BannerTable singleItem = bannerTables.get(position);
        Glide.with(context).load(singleItem.getImage()).into(holder.image);

        // The click handler is replaced on every bind so it always refers to the banner now shown
        // in this holder.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The id is passed on unchecked; the fragment filters out banners that have no
                // linked package.
                listener.onItemClick(singleItem.getPackageId());
            }
        });
    }

    @Override
    public int getCount() {
        // A null list counts as no banners, which keeps the slider hidden.
        return bannerTables != null ? bannerTables.size() : 0;
    }

    public static class ItemRowHolder extends SliderViewAdapter.ViewHolder {
        ImageView image;
        View itemView;

        private ItemRowHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            itemView = v;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String packageId);
    }
}
