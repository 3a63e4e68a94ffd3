/*
 * Lists unfinished downloads. Each row shows a title, a thumbnail, a coloured status line and one
 * of four action panels, chosen by the row's status string. onBindViewHolder first resets the row,
 * then one switch case shows the matching panel and fills its progress bar from the stored
 * percent. A tap on a panel goes to the listener method for that panel. Taps and long presses
 * elsewhere on the row go to onItemClick and onItemLongClick. In every case the holder passes the
 * row's current adapter position.
 */
package com.prileto.download.adaptor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prileto.R;
import com.prileto.database.tables.DownloadTable;

import java.util.List;

public class DownloadInProgressAdapter extends RecyclerView.Adapter<DownloadInProgressAdapter.ItemRowHolder> {

    private final Context mContext;
    private final List<DownloadTable> dataList;
    /**
     * Each holder receives this listener when it is created, so a later call to
     * setOnItemClickListener does not reach holders that already exist.
     */
    private OnItemClickListener listener;

    public DownloadInProgressAdapter(Context mContext, List<DownloadTable> dataList) {
        this.dataList = dataList;
        this.mContext = mContext;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
        void onResumeClick(int position);
        void onPauseClick(int position);
        void onQueuedClick(int position);
        void onErrorClick(int position);
        void onItemLongClick(int position);
    }

    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_download_in_progress, parent, false);
        return new ItemRowHolder(view, listener);
    }

    public void onBindViewHolder(ItemRowHolder holder, final int position) {
        DownloadTable videoItem = dataList.get(position);

        // Holders are recycled, so the row is shown and every panel hidden first. Otherwise a
        // hidden row or a panel left over from the previous bind would stay as it was.
        holder.itemView.setVisibility(View.VISIBLE);
        displayOff(holder);

        // The status is matched as an exact, case-sensitive string, so any other value, including
        // a lowercase spelling, falls to default. A null status would throw here, because a switch
        // on a null String raises NullPointerException.
        switch (videoItem.getDownload_status()) {
            case "QUEUED":
                holder.download_status.setText("Download in Queue");
                holder.download_status.setTextColor(Color.parseColor("#3F51B5"));
                holder.RL_queued.setVisibility(View.VISIBLE);
                holder.progressBar_queued.setProgress(videoItem.getDownload_progress());
                break;

            case "DOWNLOADING":
                // Progress is shown both as text and on the bar: for a stored value of 42, the
                // line reads "Downloading... 42%" and the bar is set to 42.
                holder.download_status.setText("Downloading... " + videoItem.getDownload_progress() + "%");
                holder.download_status.setTextColor(Color.parseColor("#4CAF50"));
                holder.RL_downloading.setVisibility(View.VISIBLE);
                holder.progressBar_downloading.setProgress(videoItem.getDownload_progress());
                break;

            case "DOWNLOADED":
                holder.download_status.setText("Video has been Downloaded Successfully");
                holder.download_status.setTextColor(Color.parseColor("#4CAF50"));
                // A finished download reuses the downloading panel and bar rather than having a
                // panel of its own, so a tap on that panel is reported through onPauseClick, the
                // same as for a running download.
                holder.RL_downloading.setVisibility(View.VISIBLE);
                holder.progressBar_downloading.setProgress(videoItem.getDownload_progress());
                break;

            case "PAUSED":
                holder.download_status.setText("Download Paused");
                holder.download_status.setTextColor(Color.parseColor("#FFC107"));
                holder.RL_paused.setVisibility(View.VISIBLE);
                holder.progressBar_paused.setProgress(videoItem.getDownload_progress());
                break;

            case "ERROR":
                holder.download_status.setText("Download Failed");
                holder.download_status.setTextColor(Color.parseColor("#F44336"));
                // No progress is set for an error, since the holder has no bar for the error
                // panel.
                holder.RL_error.setVisibility(View.VISIBLE);
                break;

            default:
                // A row whose status matches no case is hidden with GONE, but its title and image
                // are still bound below.
                holder.itemView.setVisibility(View.GONE);
                break;
        }

        holder.video_title.setText(videoItem.getTitle());

        // The loading drawable shows until the image arrives, and Glide decides what to keep in
        // its disk cache.
        Glide.with(mContext).load(videoItem.getImage())
                .placeholder(R.drawable.loading)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.video_image);
    }

    // Hides all status panels before the matching one is shown again
    private void displayOff(ItemRowHolder holder) {
        holder.RL_downloading.setVisibility(View.GONE);
        holder.RL_paused.setVisibility(View.GONE);
        holder.RL_queued.setVisibility(View.GONE);
        holder.RL_error.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a crash.
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * This is an inner class rather than a static one, so each holder keeps a reference to the
     * adapter that created it.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {
        ImageView video_image;
        TextView video_title, download_status;
        RelativeLayout RL_downloading, RL_paused, RL_queued, RL_error;
        /**
         * There are three bars for four panels, because the error panel has none.
         */
        ProgressBar progressBar_downloading, progressBar_paused, progressBar_queued;

        private ItemRowHolder(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);

            video_image = itemView.findViewById(R.id.video_image);
            video_title = itemView.findViewById(R.id.video_title);
            download_status = itemView.findViewById(R.id.download_status);

            RL_downloading = itemView.findViewById(R.id.RL_downloading);
            RL_paused = itemView.findViewById(R.id.RL_paused);
            RL_queued = itemView.findViewById(R.id.RL_queued);
            RL_error = itemView.findViewById(R.id.RL_error);

            progressBar_downloading = itemView.findViewById(R.id.progress_downloading);
            progressBar_paused = itemView.findViewById(R.id.progress_paused);
            progressBar_queued = itemView.findViewById(R.id.progress_queued);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is looked up at click time. NO_POSITION (-1) means the
                        // holder is leaving or waiting for a layout, and the tap is then ignored.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemLongClick(position);
                        }
                    }
                    // Consuming the long press stops a click from following it. Unlike the
                    // finished-downloads adapter, this listener gets only the position, not the
                    // view.
                    return true;
                }
            });

            // Each panel maps to one listener method: downloading to pause, paused to resume,
            // queued to onQueuedClick and error to onErrorClick. A panel receives taps only while
            // the row's status has made it visible.
            RL_downloading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onPauseClick(position);
                        }
                    }
                }
            });

            RL_paused.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onResumeClick(position);
                        }
                    }
                }
            });
            RL_queued.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onQueuedClick(position);
                        }
                    }
                }
            });

            RL_error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onErrorClick(position);
                        }
                    }
                }
            });
        }
    }

}
