/*
 * Lists subject names as numbered rows and reports the tapped subject's name, not its position, to
 * the click listener.
 */
package com.prileto.course.adaptor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;

import java.util.List;

public class CourseDetailsScheduleAdapter extends RecyclerView.Adapter<CourseDetailsScheduleAdapter.ItemRowHolder> {

    private final List<String> subjects;
    private  OnItemClickListener listener;

    public CourseDetailsScheduleAdapter(List<String> subjects) {
        this.subjects = subjects;
    }

    public interface OnItemClickListener {
        void onItemClick(String subject);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * Non-static so the tap handler can read the adapter's subjects list.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView sl_no, subject_title;

        private ItemRowHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            sl_no = itemView.findViewById(R.id.sl_no);
            subject_title = itemView.findViewById(R.id.subject_title);

            itemView.setOnClickListener( view -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // Looks up the name from the holder's current position at tap time. Taps
                        // while the row has no position are ignored.
                        listener.onItemClick(subjects.get(position));
                    }
                }
            });
        }
    }

    @Override
    public ItemRowHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_course_details_schedule, parent, false);
        // The listener is captured when the holder is created, so it must be set before the rows
        // are built.
        return new ItemRowHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {
        // Numbering starts at 1, so position 0 shows "1.".
        holder.sl_no.setText((position + 1)+".");
        holder.subject_title.setText(subjects.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (this.subjects != null) ? this.subjects.size() : 0;
    }
}
