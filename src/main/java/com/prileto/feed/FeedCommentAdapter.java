/*
 * Binds comments on a feed post to rows: the commenter's name and photo, the comment text, a
 * relative time and an optional image. Only the options view is clickable. It reports itself, the
 * row's image view and the comment at the holder's current position to one listener. The listener
 * is given to each holder when it is created, so it has to be set before rows are made.
 */
package com.prileto.feed;

import android.annotation.SuppressLint;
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
import com.prileto.database.item.FeedComment;
import com.prileto.util.MainConstant;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class FeedCommentAdapter extends RecyclerView.Adapter<FeedCommentAdapter.ItemRowHolder> {

    private final Context mContext;
    /**
     * The caller's list itself; a null list counts as empty.
     */
    private final List<FeedComment> comments;

    private OnOptionClickListener listener;

    public FeedCommentAdapter(Context mContext, List<FeedComment> comments) {
        this.mContext = mContext;
        this.comments = comments;
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed_comment, parent, false);
        // Holders made before setOnOptionClickListener keep the listener value of that moment.
        return new ItemRowHolder(view, listener);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ItemRowHolder holder, final int position) {
        final FeedComment comment = comments.get(position);

        holder.studentName.setText(comment.getStudentName());
        Glide.with(mContext).load(comment.getStudentPhoto()).placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.studentImage);
        holder.title.setText(comment.getTitle());
        holder.date.setText(getDateDifference(comment.getDate()));

        // The text "NULL" marks a comment without an image, and the image view is then hidden.
        if (comment.getImage().equals("NULL")) {
            holder.image.setVisibility(View.GONE);
        } else {
            Glide.with(mContext).load(comment.getImage()).placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.image);
            // Visibility is set in both branches because holders are reused for other comments.
            holder.image.setVisibility(View.VISIBLE);
        }
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView studentName, date, title;
        TextView options;
        CircleImageView studentImage;
        ImageView image;

        private ItemRowHolder(View view, final OnOptionClickListener listener) {
            super(view);

            studentName = view.findViewById(R.id.studentName);
            date = view.findViewById(R.id.date);
            title = view.findViewById(R.id.title);
            options = view.findViewById(R.id.options);
            studentImage = view.findViewById(R.id.studentImage);
            image = view.findViewById(R.id.image);

            options.setOnClickListener(v -> {
                if (listener != null) {
                    // NO_POSITION means the row has no place in the adapter at that moment, so the
                    // click is dropped.
                    final int pos = getAbsoluteAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        listener.onOptionClick(options, image, comments.get(pos));
                    }
                }
            });
        }
    }

    /**
     * Picks the largest unit, from 365-day years down to seconds, whose truncated count is above
     * zero. For example, 7,200 seconds gives 0 for days and larger units and then 2 hours, so the
     * result is "2 hours ago". A date that fails to parse gives "just now".
     */
    private String getDateDifference(final String date) {
        try {
            SimpleDateFormat timeFormat = MainConstant.serverDateTimeFormat;
            long timeDiff = new Date().getTime() - Objects.requireNonNull(timeFormat.parse(date)).getTime();
            long seconds = (timeDiff / 1000);

            if(Math.round(seconds/(365*24*60*60)) > 0){
                return (Math.round(seconds/(365*24*60*60))+" year ago");
            }else if(Math.round(seconds/(30*24*60*60)) > 0){
                return (Math.round(seconds/(30*24*60*60))+" months ago");
            }else if(Math.round(seconds/(7*24*60*60)) > 0){
                return (Math.round(seconds/(7*24*60*60))+" weeks ago");
            }else if(Math.round(seconds/(24*60*60)) > 0){
                return (Math.round(seconds/(24*60*60))+" days ago");
            }else if(Math.round(seconds/(60*60)) > 0){
                return (Math.round(seconds/(60*60))+" hours ago");
            }else if(Math.round(seconds/(60)) > 0){
                return (Math.round(seconds/(60))+" minute ago");
            }else {
                return (Math.round(seconds)+" seconds ago");
            }
        } catch (Exception ignored) {
        }
        return "just now";
    }

    @Override
    public int getItemCount() {
        return (null != comments ? comments.size() : 0);
    }

    public interface OnOptionClickListener{
        void onOptionClick(View v, ImageView image, FeedComment feedComment);
    }
}
