/*
 * Shows finished downloads as a list of rows, each with a course name, a video title and a
 * thumbnail loaded through Glide. The adapter reads rows straight from the list it is given, so
 * the caller owns that list and must notify the adapter after changing it. Taps and long presses
 * on a row go to a single listener, with the row's current adapter position.
 */
package com.prileto.download.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prileto.R;
import com.prileto.database.tables.DownloadTable;

import java.util.List;

public class DownloadDownloadedAdapter extends RecyclerView.Adapter<DownloadDownloadedAdapter.ItemRowHolder> {

    private final Context mContext;
    private final List<DownloadTable> dataList;
    /**
     * Each holder receives this listener when it is created, so holders made before
     * setOnItemClickListener is called keep the listener they got, which may be null.
     */
    private OnItemClickListener listener;

    public DownloadDownloadedAdapter(Context mContext, List<DownloadTable> dataList) {
        this.dataList = dataList;
        this.mContext = mContext;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
        void onItemLongClick(View v, int position);
    }

    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_download_downloaded, parent, false);
        return new ItemRowHolder(view, listener);
    }

    public void onBindViewHolder(ItemRowHolder holder, final int position) {
        DownloadTable videoItem = dataList.get(position);

        holder.course_name.setText(videoItem.getCourse_name());
        holder.video_title.setText(videoItem.getTitle());

        // The loading drawable shows until the image arrives, and Glide decides what to keep in
        // its disk cache.
        Glide.with(mContext).load(videoItem.getImage())
                .placeholder(R.drawable.loading)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.video_image);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a crash.
        return dataList != null ? dataList.size() : 0;
    }

    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        ImageView video_image;
        TextView video_title,course_name;

        private ItemRowHolder(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);

            video_image = itemView.findViewById(R.id.video_image);
            video_title = itemView.findViewById(R.id.video_title);
            course_name = itemView.findViewById(R.id.course_name);

            itemView.setOnClickListener(view -> {
                if (listener != null) {
                    // The position is read at click time rather than at bind time, so it stays
                    // correct after rows move. It is NO_POSITION (-1) while the holder is being
                    // removed or waiting for a layout, and the click is then dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(position);
                    }
                }
            });

            itemView.setOnLongClickListener(view -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemLongClick(view, position);
                    }
                }
                // Returning true marks the long press as handled, so no ordinary click follows it,
                // even when no listener is set.
                return true;
            });
        }
    }
}
