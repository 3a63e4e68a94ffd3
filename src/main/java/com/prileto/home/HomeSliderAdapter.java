/*
 * Feeds banner images into the auto-cycling slider and reports a tap as the banner's package id.
 * Unlike the package adapter, the listener field is read at click time, so a listener set after
 * pages are bound still receives taps.
 */
package com.prileto.home;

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

public class HomeSliderAdapter extends SliderViewAdapter<HomeSliderAdapter.ItemRowHolder> {

    private OnItemClickListener listener;
    private final Context context;
    private final List<BannerTable> bannerTables;

    HomeSliderAdapter(Context context, List<BannerTable> bannerTables) {
        this.context = context;
        this.bannerTables = bannerTables;
    }

    public interface OnItemClickListener {
        void onItemClick(String packageId);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent) {

        // Inflated without a parent, so the layout params of the root element in the XML are not
        // applied.
        View listView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_home_main, null);

        return new ItemRowHolder(listView);
    }

    public static class ItemRowHolder extends SliderViewAdapter.ViewHolder {

        ImageView image;
        View itemView;

        private ItemRowHolder(View view) {

            super(view);

            image = view.findViewById(R.id.image);
            itemView = view;
        }
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {

        BannerTable bannerTable = bannerTables.get(position);

        Glide.with(context)
                .load(bannerTable.getImage())
                .into(holder.image);

        // The click handler is set again on every bind and captures the banner for that position.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(bannerTable.getPackageId());
            }
        });
    }

    @Override
    public int getCount() {
        // A null banner list counts as zero, which keeps the slider hidden.
        return (null != bannerTables ? bannerTables.size() : 0);
    }
}
