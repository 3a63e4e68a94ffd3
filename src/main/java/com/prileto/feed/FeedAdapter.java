/*
 * Binds feed posts from a list to rows. Each row shows the author's photo and name, a relative
 * post time, a status label hidden for approved posts, HTML-rendered text, like and comment
 * counts, an optional post image and liked styling. Each row holder wires its row, options, likes,
 * comments and share views to one listener. The post is looked up by the holder's current adapter
 * position at click time. The listener is handed to holders when they are created, so it must be
 * set before the list creates rows.
 */
package com.prileto.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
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
import com.prileto.database.tables.FeedTable;
import com.prileto.util.MainConstant;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

@SuppressLint("SetTextI18n")
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.ItemRowHolder> {

    private final Context context;
    /**
     * The caller's list itself, not a copy; getItemCount treats a null list as empty.
     */
    private final List<FeedTable> feedTables;

    /**
     * Null until set; every holder click checks it before calling.
     */
    private OnItemClickListener listener;

    public FeedAdapter(Context context, List<FeedTable> feedTables) {
        this.context = context;
        this.feedTables = feedTables;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feeds, parent, false);
        // The listener is passed now, so holders made before setOnItemClickListener keep the value
        // it had then.
        return new ItemRowHolder(view, listener);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ItemRowHolder holder, final int position) {

        final FeedTable feedTable = feedTables.get(position);

        Glide.with(context).load(feedTable.getStudentPhoto()).placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.authorImg);
        holder.authorName.setText(feedTable.getStudentName());
        holder.postTime.setText(getDateDifference(feedTable.getModified()));
        holder.postStatus.setText(feedTable.getStatus());

        // Only the exact text "Approved" hides the label; any other status stays visible.
        if (feedTable.getStatus().equals("Approved"))
            holder.postStatus.setVisibility(View.GONE);
        else
            holder.postStatus.setVisibility(View.VISIBLE);

        // From API 24 the two-argument fromHtml with a mode flag is used; older versions only have
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.description.setText(Html.fromHtml(feedTable.getTitle(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.description.setText(Html.fromHtml(feedTable.getTitle()));
        }

        // %s prints whatever the getter returns, so a like count of 12 shows "12 Likes".
        holder.likes.setText(String.format("%s Likes", feedTable.getLike()));
        holder.comments.setText(String.format("%s Comments", feedTable.getComment()));

        // The text "NULL" marks a post without an image: the view is hidden and no load is
        // started.
        if (feedTable.getImage().equals("NULL")) {
            holder.postImage.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because holders are reused for other posts.
            holder.postImage.setVisibility(View.VISIBLE);
            Glide.with(context).load(feedTable.getImage()).placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.postImage);
        }

        // Both branches set the typeface, color and icon, so a reused holder never keeps the liked
        // look of an earlier post.
        if (feedTable.isLiked()){
            holder.likes.setTypeface(Typeface.DEFAULT_BOLD);
            holder.likes.setTextColor(Color.parseColor("#1932BA"));
            holder.likes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like, 0, 0, 0);

        }else {
            holder.likes.setTypeface(Typeface.DEFAULT);
            holder.likes.setTextColor(Color.BLACK);
            holder.likes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlike, 0, 0, 0);
        }
    }

    /**
     * Turns a server timestamp into the largest unit that counts at least one, from 365-day years
     * and 30-day months down to seconds. Each division is between whole numbers, so it truncates
     * before Math.round sees it. For example, 90,000 seconds is 0 years, months and weeks but 1
     * day, giving "1 days ago".
     */
    private String getDateDifference(final String date) {
        try {
            SimpleDateFormat timeFormat = MainConstant.serverDateTimeFormat;
            // A text that fails to parse, or a null parse result, throws, and the catch turns
            // either into "just now".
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
        return (null != feedTables ? feedTables.size() : 0);
    }

    public interface OnItemClickListener {
        void onItemClick(FeedTable feedTable);
        void onOptionClick(FeedTable feedTable, View view, ImageView postImage);
        void onLikeClick(FeedTable feedTable);
        void onCommentClick(FeedTable feedTable);
        void onShareClick(FeedTable feedTable, ImageView postImage);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        CircleImageView authorImg;
        TextView authorName,  postTime,  postStatus, description, likes, comments, share;
        TextView options;
        ImageView postImage;


        /**
         * Listeners are attached once per holder. Each click reads the holder's current position,
         * so it still finds the right post after rows move. NO_POSITION, returned while the row
         * has no place in the adapter, is skipped.
         */
        private ItemRowHolder(View view, final OnItemClickListener listener) {
            super(view);

            authorImg = view.findViewById(R.id.authorImg);
            authorName = view.findViewById(R.id.authorName);
            postTime = view.findViewById(R.id.postTime);
            postStatus = view.findViewById(R.id.postStatus);
            description = view.findViewById(R.id.description);
            likes = view.findViewById(R.id.likes);
            comments = view.findViewById(R.id.comments);
            share = view.findViewById(R.id.share);
            options = view.findViewById(R.id.options);
            postImage = view.findViewById(R.id.postImage);

            view.setOnClickListener(v -> {
                if (listener != null) {
                    final int pos = getAbsoluteAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        listener.onItemClick(feedTables.get(pos));
                    }
                }
            });

            options.setOnClickListener(v -> {
                if (listener != null) {
                    final int pos = getAbsoluteAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        // The options view is passed along with the post, for use as an anchor,
                        // together with the post's image view.
                        listener.onOptionClick(feedTables.get(pos), options, postImage);
                    }
                }
            });

            likes.setOnClickListener(v -> {
                if (listener != null) {
                    final int pos = getAbsoluteAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        listener.onLikeClick(feedTables.get(pos));
                    }
                }
            });

            comments.setOnClickListener(v -> {
                if (listener != null) {
                    final int pos = getAbsoluteAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        listener.onCommentClick(feedTables.get(pos));
                    }
                }
            });

            share.setOnClickListener(v -> {
                if (listener != null) {
                    final int pos = getAbsoluteAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        listener.onShareClick(feedTables.get(pos), postImage);
                    }
                }
            });
        }
    }
}
