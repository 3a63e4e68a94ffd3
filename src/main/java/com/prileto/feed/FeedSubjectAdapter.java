/*
 * Adapter for a row of subject labels with one highlighted selection: each bound row forwards its
 * click to the listener, and setActivePosition moves the highlight by rebinding every row. A
 * listener must be set before any row is clicked, since the click handler calls it without a null
 * check.
 */
package com.prileto.feed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.tables.FeedSubjectTable;

import java.util.List;

public class FeedSubjectAdapter extends RecyclerView.Adapter<FeedSubjectAdapter.ItemRowHolder> {

    private final List<FeedSubjectTable> feedSubjectTables;

    private OnItemClickListener listener;
    /**
     * Starts at 0, so the first subject is highlighted before any click.
     */
    private int activePosition = 0;

    public FeedSubjectAdapter(List<FeedSubjectTable> feedSubjectTables) {
        this.feedSubjectTables = feedSubjectTables;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public FeedSubjectAdapter.ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed_subject, parent, false);
        return new ItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FeedSubjectAdapter.ItemRowHolder holder, final int position) {
        FeedSubjectTable feedSubjectTable = feedSubjectTables.get(position);

        holder.subject.setText(feedSubjectTable.getTitle());

        // Each bind installs a fresh click handler that carries that row's own subject, so
        // recycled views never report an old item.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(feedSubjectTable));

        // Both branches set all three styles because row views are recycled and would otherwise
        // keep the previous row's colours.
        if (position == activePosition) {
            holder.subject.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#087C0D")));
            holder.subject.setTextColor(Color.WHITE);
            holder.subject.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.subject.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            holder.subject.setTextColor(Color.BLACK);
            holder.subject.setTypeface(Typeface.DEFAULT);
        }
    }

    public void setActivePosition(int activePosition) {
        this.activePosition = activePosition;
        // A full refresh is used so the old and the new highlighted rows are both redrawn.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return (feedSubjectTables != null) ? feedSubjectTables.size() : 0;
    }

    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView subject;

        private ItemRowHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            subject = itemView.findViewById(R.id.subject);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(FeedSubjectTable feedSubjectTable);
    }
}
