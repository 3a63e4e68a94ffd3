/*
 * Feeds an auto image slider from a list of image URLs. The slider asks getCount for the number of
 * slides, builds each slide's view in onCreateViewHolder and fills it in onBindViewHolder, where
 * Glide loads the URL at that position and shows a loading drawable until the image arrives.
 */
package com.prileto.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prileto.R;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.List;

/** The login screen's slider: one image per URL. */
public class SplashScreenSliderAdaptor extends SliderViewAdapter<SplashScreenSliderAdaptor.ItemRowHolder> {

    private final Context context;
    /**
     * Kept by reference, not copied; getCount and onBindViewHolder read it each time they run.
     */
    private final List<String> imageUrls;

    public SplashScreenSliderAdaptor(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with no parent, so the layout parameters on the layout's root are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_login, null);
        return new ItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder holder, int position) {
        Glide.with(context).load(imageUrls.get(position)).placeholder(R.drawable.loading).into(holder.image);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    public static class ItemRowHolder extends SliderViewAdapter.ViewHolder {
        final ImageView image;

        ItemRowHolder(View view) {
            super(view);
            // Found once per holder, so binding a slide does not search the view tree again.
            image = view.findViewById(R.id.image);
        }
    }
}
