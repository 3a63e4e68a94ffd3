/*
 * Shows a list of PackageTable packages in row_course_all rows with name, video count and image. A
 * tap on a row reports its adapter position to the click listener.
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
import com.prileto.database.tables.PackageTable;

import java.util.List;

public class CourseAllAdapter extends RecyclerView.Adapter<CourseAllAdapter.ItemRowHolder> {

    /**
     * May be null, and getItemCount then reports 0 rows.
     */
    private final List<PackageTable> dataList;
    private final Context mContext;
    /**
     * Captured by each holder when it is created. It must therefore be set before the list first
     * creates rows, since later calls do not reach existing holders.
     */
    private OnItemClickListener listener;

    public CourseAllAdapter(Context context, List<PackageTable> dataList) {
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
        TextView course_title, course_videos;
        ImageView course_image;

        private ItemRowHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            course_image = itemView.findViewById(R.id.course_image);
            course_title = itemView.findViewById(R.id.course_title);
            course_videos = itemView.findViewById(R.id.course_videos);


            // Reads the holder's current position at tap time. NO_POSITION, meaning the row is
            // being removed or not yet laid out, is ignored.
            itemView.setOnClickListener( view -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public ItemRowHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_course_all, parent, false);
        // Passes the current listener into the holder, which keeps that reference.
        return new ItemRowHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {
        PackageTable data = dataList.get(position);

        holder.course_title.setText(data.getName());
        // Fills the row_course_video_count format string with the package's video count as text.
        String totalVideo = mContext.getResources().getString(R.string.row_course_video_count, String.valueOf(data.getVideos()));
        holder.course_videos.setText(totalVideo);
        Glide.with(mContext).load(data.getImage()).placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.course_image);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound.
        return (this.dataList != null) ? this.dataList.size() : 0;
    }
}
