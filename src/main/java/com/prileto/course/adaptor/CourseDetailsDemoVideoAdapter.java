/*
 * Shows a package's demo videos as row_course_details_demo_video rows with a title and a
 * Glide-loaded image. A tap reports the row's position to the listener.
 */
package com.prileto.course.adaptor;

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
import com.prileto.database.tables.PackageVideoTable;

import java.util.List;

public class CourseDetailsDemoVideoAdapter extends RecyclerView.Adapter<CourseDetailsDemoVideoAdapter.ItemRowHolder> {

    private final List<PackageVideoTable> dataList;
    private final Context mContext;
    private OnItemClickListener listener;

    public CourseDetailsDemoVideoAdapter(Context context, List<PackageVideoTable> dataList) {
        this.dataList = dataList;
        this.mContext = context;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        View view;
        TextView text;
        ImageView image;
        private ItemRowHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.video_image);
            text = itemView.findViewById(R.id.video_title);
            // Keeps the whole row view so that onBindViewHolder can attach the tap handler to it.
            view = itemView;
        }
    }

    @Override
    public ItemRowHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_course_details_demo_video, parent, false);
        return new ItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {
        PackageVideoTable data = dataList.get(position);

        holder.text.setText(data.getTitle());

        Glide.with(mContext).load(data.getImage()).placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.image);
        
        // Reports the position captured at bind time and calls the listener without a null check.
        // A listener must therefore be set before rows can be tapped.
        holder.view.setOnClickListener( view -> {
            listener.onItemClick(position);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (this.dataList != null) ? this.dataList.size() : 0;
    }
}
