/*
 * Binds a list of CommentItem rows into row_comments views, showing the avatar (loaded with
 * Glide), name, comment text and a relative age. A tap on a row's options view goes to the
 * listener together with that row's item.
 */
package com.prileto.course.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prileto.R;
import com.prileto.database.item.CommentItem;
import com.prileto.util.MainConstant;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.ItemRowHolder> {

    /**
     * Kept as passed and not copied, so later changes to the caller's list appear after a notify
     * call.
     */
    private final List<CommentItem> comments;
    private final Context mContext;
    /**
     * Must be set before any options tap, because the click handler calls it without a check.
     */
    private OnOptionClickListener listener;

    public CommentListAdapter(Context context, List<CommentItem> comments) {
        this.mContext = context;
        this.comments = comments;
    }

    /**
     * anchor is the tapped options view, and commentItem is the item bound to that row.
     */
    public interface OnOptionClickListener {
        void onOptionClick(View anchor, CommentItem commentItem);
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        this.listener = listener;
    }


    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        CircleImageView image;
        TextView name, comment, date, options;
        private ItemRowHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            comment = itemView.findViewById(R.id.comment);
            date = itemView.findViewById(R.id.date);
            options = itemView.findViewById(R.id.options);
        }
    }

    @Override
    public ItemRowHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_comments, parent, false);
        return new ItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {
        CommentItem commentItem = comments.get(position);

        Glide.with(mContext).load(commentItem.getImage()).placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.image);
        holder.name.setText(commentItem.getName());
        holder.comment.setText(commentItem.getComment());
        holder.date.setText(getDateDifference(commentItem.getDate()));
        // The listener is attached on every bind and captures this bind's item, replacing the one
        // from the holder's earlier row.
        holder.options.setOnClickListener(view -> {
            listener.onOptionClick(holder.options, commentItem);
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Turns a server timestamp into the largest whole unit that is at least 1, using a 365-day
     * year, a 30-day month and a 7-day week. For example, 90000 seconds gives 0 years, 0 months, 0
     * weeks and 1 day, so "1 days ago". Integer division has already floored each quotient before
     * Math.round. A date in the future gives a negative seconds count.
     */
    private String getDateDifference(String date) {
        try {
            // Elapsed time in seconds. A parse error, a null date or a null parse result throws,
            // and the catch returns "just now".
            long timeDifference = (new Date().getTime() - Objects.requireNonNull(MainConstant.serverDateTimeFormat.parse(date)).getTime()) / 1000L;

            if(Math.round(timeDifference / 31536000L) > 0) //year
                return Math.round(timeDifference / 31536000L) + " year ago";
            else if(Math.round(timeDifference / 2592000L) > 0) //month
                return Math.round(timeDifference / 2592000L) + " months ago";
            else if(Math.round(timeDifference / 604800L) > 0) //week
                return Math.round(timeDifference / 604800L) + " weeks ago";
            else if(Math.round(timeDifference / 86400L) > 0) //day
                return Math.round(timeDifference / 86400L) + " days ago";
            else if(Math.round(timeDifference / 3600L) > 0) //hour
                return Math.round(timeDifference / 3600L) + " hours ago";
            else if(Math.round(timeDifference / 60L) > 0) //minute
                return Math.round(timeDifference / 60L) + " minute ago";
            else
                return Math.round(timeDifference) + " seconds ago";
        }catch (Exception e){

            return "just now";}
    }
}
