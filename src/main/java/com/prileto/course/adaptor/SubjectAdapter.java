/*
 * Lists subject names as numbered rows and hands the tapped subject's name, not its position, to
 * OnItemClickListener. The row holder is a non-static inner class, so its click handler can read
 * the adapter's subjects list. The listener is passed in when onCreateViewHolder builds each
 * holder, so setOnItemClickListener must be called before rows are created to reach them.
 */
package com.prileto.course.adaptor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;

import java.util.List;

public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.ItemRowHolder> {

    private final List<String> subjects;
    private OnItemClickListener listener;

    public SubjectAdapter(List<String> subjects) {
        this.subjects = subjects;
    }

    public interface OnItemClickListener {
        void onItemClick(String subject);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_course_subject, parent, false);
        return new ItemRowHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {

        // Numbering starts at 1: position 0 shows "1." and position 4 shows "5.".
        holder.sl_no.setText((position + 1) + ".");
        holder.subject_title.setText(subjects.get(position));

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the get calls in binding and clicks are never reached.
        return (null != subjects ? subjects.size() : 0);
    }


    public class ItemRowHolder extends RecyclerView.ViewHolder {

        TextView sl_no, subject_title;

        private ItemRowHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);

            sl_no = itemView.findViewById(R.id.sl_no);
            subject_title = itemView.findViewById(R.id.subject_title);

            itemView.setOnClickListener(v -> {
                if (listener == null) return;
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    // The name is looked up at tap time from the current adapter position, after
                    // the NO_POSITION check rules out a row being removed.
                    listener.onItemClick(subjects.get(pos));
                }
            });
        }
    }

}
