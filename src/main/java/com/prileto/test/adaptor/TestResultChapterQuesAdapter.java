/*
 * Shows one numbered cell per question of a chapter result. A cell is tinted green when the chosen
 * option matches the correct answer, red when it does not, and grey when the question was left
 * unanswered. Tapping a number gives the listener the whole backing list and the tapped position.
 * Each holder captures the listener when it is created.
 */
package com.prileto.test.adaptor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.tables.QuestionStatsTable;

import java.util.List;
import java.util.Optional;

public class TestResultChapterQuesAdapter extends RecyclerView.Adapter<TestResultChapterQuesAdapter.ViewHolder> {

    private final List<QuestionStatsTable> questionStatsTables;
    private final Context context;
    /**
     * Captured by each holder at creation, so a later setOnItemClickListener call does not reach
     * holders that already exist.
     */
    private OnItemClickListener listener;

    public TestResultChapterQuesAdapter(List<QuestionStatsTable> questionStatsTables, Context context) {
        this.questionStatsTables = questionStatsTables;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_test_result_chapter_question, parent, false);
        return new ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final QuestionStatsTable questionStatsTable = questionStatsTables.get(position);
        holder.quesNo.setText(String.valueOf(questionStatsTable.getQuesNo()));

        if (questionStatsTable.isAnswered()) {
            // Only answered questions are checked against the key; an unanswered one is grey
            // whatever its selected option holds.
            if (questionStatsTable.getOptionSelected() == questionStatsTable.getCorrectAnswer())
                holder.quesNo.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#4CAF50")));
            else
                holder.quesNo.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#F44336")));
        } else {
            holder.quesNo.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#737373")));
        }
    }

    @Override
    public int getItemCount() {
        return questionStatsTables.size();
    }

    public interface OnItemClickListener {
        void onItemClick(List<QuestionStatsTable> questionStatsTables, int pos);
    }

    /**
     * Not static, so its click handler can hand out the enclosing adapter's questionStatsTables.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView quesNo;

        public ViewHolder(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);
            quesNo = itemView.findViewById(R.id.quesNo);

            quesNo.setOnClickListener(view -> Optional.ofNullable(listener).ifPresent(clickListener -> {
                // The position is read at tap time; NO_POSITION during a pending update is
                // ignored.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(questionStatsTables, position);
                }
            }));
        }
    }
}
