/*
 * Builds the question palette shown during a test, in one of two modes fixed at construction: a
 * grid of numbered cells styled by each question's state, or a list of question numbers with their
 * text. Each bind first hides every variant view and then shows just the one that fits, so a
 * recycled row never keeps a stale state. A click reports the question number, not the list
 * position, to a listener that must be set before rows are created.
 */
package com.prileto.test.adaptor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.item.QuestionStatusItem;

import java.util.List;

public class TestStartPaletteAdapter extends RecyclerView.Adapter<TestStartPaletteAdapter.ItemRowHolder> {
    private final List<QuestionStatusItem> dataList;
    /**
     * Unboxed on every bind, so it must not be null.
     */
    private final Boolean isGridView;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int quesNo);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public TestStartPaletteAdapter(List<QuestionStatusItem> dataList, Boolean isGridView) {
        this.dataList = dataList;
        this.isGridView = isGridView;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.test_start_palette_question, parent, false);
        return new ItemRowHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {
        QuestionStatusItem question = dataList.get(position);
        // Without this reset, a recycled cell could show the old state and the new state at once.
        displayOff(holder);
        // Grid cell choice: a question never opened shows as unseen. Opened and answered shows as
        // attempted, or as attempted-and-review when marked for review. Opened without an answer
        // shows as unattempted, or as review when marked.
        if (isGridView) {
            if (question.isOpened()) {
                if (question.isAnswered()) {
                    if (question.isReview()) {
                        // For both review states the number goes into the inner text view, but the
                        // rl_ layout is the one shown or hidden.
                        holder.ques_attempt_review.setText(String.valueOf(question.getQuesNo()));
                        holder.rl_attempt_review.setVisibility(View.VISIBLE);
                    } else {
                        holder.ques_attempted.setText(String.valueOf(question.getQuesNo()));
                        holder.ques_attempted.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (question.isReview()) {
                        holder.ques_review.setText(String.valueOf(question.getQuesNo()));
                        holder.rl_review.setVisibility(View.VISIBLE);
                    } else {
                        holder.ques_unAttempted.setText(String.valueOf(question.getQuesNo()));
                        holder.ques_unAttempted.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.ques_unseen.setText(String.valueOf(question.getQuesNo()));
                holder.ques_unseen.setVisibility(View.VISIBLE);
            }
        } else {
            holder.question.setText(question.getQuestion());
            // Question 5 shows as "5." beside its text.
            holder.quesNo.setText(question.getQuesNo() + ".");
            holder.layout_ques.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Hides all six variant views; the two review text views are not touched here, only their rl_
     * layouts.
     */
    private void displayOff(ItemRowHolder holder) {
        holder.layout_ques.setVisibility(View.GONE);
        holder.rl_review.setVisibility(View.GONE);
        holder.rl_attempt_review.setVisibility(View.GONE);
        holder.ques_attempted.setVisibility(View.GONE);
        holder.ques_unAttempted.setVisibility(View.GONE);
        holder.ques_unseen.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return (dataList != null) ? dataList.size() : 0;
    }

    /**
     * Not static, so the click handler can read the adapter's dataList.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView ques_attempted, ques_unAttempted, ques_unseen, ques_review, ques_attempt_review,
                quesNo, question;
        RelativeLayout rl_review, rl_attempt_review;
        LinearLayout layout_ques;

        private ItemRowHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            rl_review = itemView.findViewById(R.id.rl_review);
            rl_attempt_review = itemView.findViewById(R.id.rl_attempt_review);
            ques_attempted = itemView.findViewById(R.id.ques_attempted);
            ques_unAttempted = itemView.findViewById(R.id.ques_unAttempted);
            ques_unseen = itemView.findViewById(R.id.ques_unseen);

            ques_review = itemView.findViewById(R.id.ques_review);
            ques_attempt_review = itemView.findViewById(R.id.ques_attempt_review);

            layout_ques = itemView.findViewById(R.id.layout_ques);
            quesNo = itemView.findViewById(R.id.quesNo);
            question = itemView.findViewById(R.id.question);



            // Does nothing when there is no listener or the row has no adapter position; otherwise
            // it looks up the question at that position and sends its number, so a row at position
            // 0 whose question number is 1 reports 1.
            itemView.setOnClickListener(view -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        int quesNo = dataList.get(position).getQuesNo();
                        listener.onItemClick(quesNo);
                    }
                }
            });
        }
    }
}
