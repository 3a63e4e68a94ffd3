/*
 * Binds course videos to rows whose status text and visible controls depend on three things: the
 * video's start time, the shared purchase flag and validity date in MainConstant, and the video's
 * download status. onBindViewHolder first hides every control through displayOff, then turns on
 * only those for the case it picks, so a recycled row does not keep controls from an earlier item.
 * Taps on the row, the download button and each download-state panel go to separate
 * OnItemClickListener callbacks with the adapter position. The listener is captured when each
 * holder is created, so it must be set before rows are built.
 */
package com.prileto.course.adaptor;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prileto.R;
import com.prileto.database.tables.PackageVideoTable;
import com.prileto.util.MainConstant;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class SubjectVideoAdapter extends RecyclerView.Adapter<SubjectVideoAdapter.ItemRowHolder> {

    private final Context mContext;
    private final List<PackageVideoTable> dataList;
    private OnItemClickListener listener;

    public SubjectVideoAdapter(Context context, List<PackageVideoTable> dataList) {
        this.dataList = dataList;
        mContext = context;
    }


    /**
     * Each callback receives the adapter position, and which panel is visible, and so which
     * callback can fire, depends on the download status bound to that row.
     */
    public interface OnItemClickListener {
        void onItemClick(int pos);

        void onDownloadClick(int pos);

        void onPauseClick(int pos);

        void onResumeClick(int pos);

        void onQueuedClick(int pos);

        void onErrorClick(int pos);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_course_subject_video, parent, false);
        return new ItemRowHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {
        PackageVideoTable packageVideoTable = dataList.get(position);


        // Both dates default to the bind time. If parsing startDate fails, it stays at that time
        // and the video counts as already started, and the endDate parse is skipped because both
        // share one try block.
        Date startDate = new Date();
        Date endDate = new Date();

        try {

            startDate = MainConstant.serverDateTimeFormat.parse(packageVideoTable.getStartDate());
            // Package_Validity is read with the date-only server format, while the start date uses
            // the date-time format. It is parsed only for a purchased package, the only case that
            // shows an expiry date.
            if (MainConstant.Package_Purchase)
                endDate = MainConstant.serverDateFormat.parse(MainConstant.Package_Validity);

        } catch (ParseException exception) {
            Log.e("TESTANGLE", Objects.requireNonNull(exception.getMessage()));
        }

        // Recycled holders keep whatever visibility the previous item left, so everything is
        // hidden first and the branches below switch on only what applies.
        displayOff(holder);

        // compareTo is positive only when startDate is strictly later than now. For example, a
        // start of tomorrow shows "Available From" with that date and the lock, whatever the
        // purchase flag says.
        if (startDate.compareTo(new Date()) > 0) {
            holder.txt_status.setTextColor(Color.parseColor("#F44336"));
            holder.txt_status.setText("Available From " + MainConstant.dateFormat.format(startDate));
            holder.btn_lock.setVisibility(View.VISIBLE);
        } else if (!MainConstant.Package_Purchase) {
            holder.txt_status.setTextColor(Color.parseColor("#4CAF50"));
            holder.txt_status.setText("Video is live now");
            holder.btn_lock.setVisibility(View.VISIBLE);
        } else {

            // Only started videos of a purchased package get here. Both YOUTUBE and DOWNLOADED can
            // be played directly, so they share the play button and the expiry line.
            switch (packageVideoTable.getDownloadStatus()) {
                case "YOUTUBE":
                case "DOWNLOADED":
                    holder.btn_play.setVisibility(View.VISIBLE);
                    holder.txt_status.setText("Expire on " + MainConstant.dateFormat.format(endDate));
                    holder.txt_status.setTextColor(mContext.getColor(R.color.TextSecondary));
                    break;
                case "DOWNLOADING":
                    // For example, a progress of 42 shows "Downloading... 42%" and sets the bar to
                    // the same value.
                    holder.txt_status.setText("Downloading... " + packageVideoTable.getDownloadProgress() + "%");
                    holder.txt_status.setTextColor(Color.parseColor("#4CAF50"));
                    holder.RL_downloading.setVisibility(View.VISIBLE);
                    holder.progressBar_downloading.setProgress(packageVideoTable.getDownloadProgress());
                    break;
                case "PAUSED":
                    holder.txt_status.setText("Download Paused");
                    holder.txt_status.setTextColor(Color.parseColor("#FFC107"));
                    holder.RL_paused.setVisibility(View.VISIBLE);
                    holder.progressBar_paused.setProgress(packageVideoTable.getDownloadProgress());
                    break;

                case "QUEUED":
                    holder.txt_status.setText("Download in Queue");
                    holder.txt_status.setTextColor(Color.parseColor("#3F51B5"));
                    holder.RL_queued.setVisibility(View.VISIBLE);
                    holder.progressBar_queued.setProgress(packageVideoTable.getDownloadProgress());
                    break;


                case "ERROR":
                    holder.txt_status.setText("Download Failed");
                    holder.txt_status.setTextColor(Color.parseColor("#F44336"));
                    holder.RL_error.setVisibility(View.VISIBLE);
                    break;

                // Any other status, including one not listed above, offers the download button
                // with the expiry date.
                default:
                    holder.btn_download.setVisibility(View.VISIBLE);
                    holder.txt_status.setText("Expire on " + MainConstant.dateFormat.format(endDate));
                    holder.txt_status.setTextColor(mContext.getColor(R.color.TextSecondary));
            }

        }


        // Title and thumbnail are set in every case, after the status controls.
        holder.video_title.setText(packageVideoTable.getTitle());
        Glide.with(mContext)
                .load(packageVideoTable.getImage())
                .placeholder(R.drawable.loading)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.video_image);
    }

    /**
     * Resets all seven status controls to GONE. Each branch of onBindViewHolder relies on starting
     * from this state and shows only what it needs.
     */
    private void displayOff(ItemRowHolder holder) {
        holder.btn_lock.setVisibility(View.GONE);
        holder.btn_download.setVisibility(View.GONE);
        holder.btn_play.setVisibility(View.GONE);
        holder.RL_downloading.setVisibility(View.GONE);
        holder.RL_paused.setVisibility(View.GONE);
        holder.RL_queued.setVisibility(View.GONE);
        holder.RL_error.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so binding never reads from it.
        return (null != dataList ? dataList.size() : 0);
    }


    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        ImageView video_image;
        TextView video_title, txt_status;

        /**
         * At most one of these panels is visible at a time, which is what lets each download state
         * map to its own callback below.
         */
        RelativeLayout RL_downloading, RL_paused, RL_queued, RL_error;
        ImageButton btn_lock, btn_play, btn_download;
        ProgressBar progressBar_downloading, progressBar_paused, progressBar_queued;

        private ItemRowHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);

            video_image = itemView.findViewById(R.id.video_image);
            video_title = itemView.findViewById(R.id.video_title);
            txt_status = itemView.findViewById(R.id.txt_status);

            btn_lock = itemView.findViewById(R.id.btn_lock);
            btn_play = itemView.findViewById(R.id.btn_play);
            btn_download = itemView.findViewById(R.id.btn_download);

            RL_downloading = itemView.findViewById(R.id.RL_downloading);
            RL_paused = itemView.findViewById(R.id.RL_paused);
            RL_queued = itemView.findViewById(R.id.RL_queued);
            RL_error = itemView.findViewById(R.id.RL_error);

            progressBar_downloading = itemView.findViewById(R.id.progress_downloading);
            progressBar_paused = itemView.findViewById(R.id.progress_paused);
            progressBar_queued = itemView.findViewById(R.id.progress_queued);

            itemView.setOnClickListener(v -> {
                if (listener == null) return;
                // NO_POSITION is returned while the row is being removed or updates are pending,
                // so taps then are dropped instead of passing -1.
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(pos);
                }
            });

            btn_download.setOnClickListener(v -> {
                if (listener == null) return;
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onDownloadClick(pos);
                }
            });

            // The callback names the action asked for, not the state shown: tapping the
            // downloading panel asks to pause, and tapping the paused panel asks to resume.
            RL_downloading.setOnClickListener(v -> {
                if (listener == null) return;
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onPauseClick(pos);
                }
            });

            RL_paused.setOnClickListener(v -> {
                if (listener == null) return;
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onResumeClick(pos);
                }
            });

            RL_queued.setOnClickListener(v -> {
                if (listener == null) return;
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onQueuedClick(pos);
                }
            });

            RL_error.setOnClickListener(v -> {
                if (listener == null) return;
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onErrorClick(pos);
                }
            });
        }
    }
}
