/*
 * Lists result chapters, each with its name, a correct-answer percentage as text and as a progress
 * bar, and a collapsible grid of that chapter's questions. Every bind builds a fresh nested
 * TestResultChapterQuesAdapter over the chapter's question stats and sets it on the row's inner
 * RecyclerView. Tapping a question opens TestResultQuesDialogFragment through the FragmentManager
 * given to the constructor, passing the full question list and the tapped index. A tap elsewhere
 * on the row expands or collapses it.
 */
package com.prileto.test.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.item.ResultChapterQuestion;
import com.prileto.test.fragment.TestResultQuesDialogFragment;

import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class TestResultChapterAdapter extends RecyclerView.Adapter<TestResultChapterAdapter.ViewHolder> {

    private final List<ResultChapterQuestion> resultChapterQuestionArrayList;
    private final Context context;
    /**
     * Used only to begin the transaction that shows the question dialog, so its host must still be
     * able to commit fragments when a question is tapped.
     */
    private final FragmentManager fm;

    public TestResultChapterAdapter(List<ResultChapterQuestion> resultChapterQuestionArrayList, Context context, FragmentManager fm) {
        this.resultChapterQuestionArrayList = resultChapterQuestionArrayList;
        this.context = context;
        this.fm = fm;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_test_result_chapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ResultChapterQuestion resultChapterQuestion = resultChapterQuestionArrayList.get(position);
        // Because a new inner adapter is made per bind, a recycled row drops the previous
        // chapter's questions entirely.
        final TestResultChapterQuesAdapter adapter = new TestResultChapterQuesAdapter(resultChapterQuestion.getQuestionStatsTables(), context);
        holder.recyclerView.setAdapter(adapter);
        holder.txt_chapter.setText(resultChapterQuestion.getChapterName());
        // The cast truncates, so 66.7 percent shows as "66%" and fills the bar to 66.
        holder.txt_correct_percent.setText(((int) resultChapterQuestion.getCorrectPercent()) + "%");
        holder.progressBar.setProgress((int) resultChapterQuestion.getCorrectPercent());
        // The inner adapter passes this listener to each question holder only when it creates that
        // holder; holders made before it is set ignore taps.
        adapter.setOnItemClickListener((questionStatsTables, pos) -> new TestResultQuesDialogFragment(questionStatsTables, pos).show(fm.beginTransaction(), "dialog"));
        // Each tap flips the layout and turns the arrow to 180 degrees when expanded, back to 0
        // when collapsed, so a second tap within the turn still ends on the matching angle.
        holder.itemView.setOnClickListener(view -> {
            // isExpanded is read after toggling, so it already reports the new state.
            holder.expandableLayout.toggle();
            holder.viewMore.animate().rotation(holder.expandableLayout.isExpanded() ? 180 : 0).setDuration(300).start();
        });
    }

    @Override
    public int getItemCount() {
        return resultChapterQuestionArrayList.size();
    }

    /**
     * Holds the row's views, including the inner RecyclerView and the expandable section the row
     * click toggles.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txt_chapter;
        private final TextView txt_correct_percent;
        private final RecyclerView recyclerView;
        private final ProgressBar progressBar;
        private final TextView viewMore;
        private final ExpandableLayout expandableLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_chapter = itemView.findViewById(R.id.txt_chapter);
            txt_correct_percent = itemView.findViewById(R.id.txt_correct_percent);
            recyclerView = itemView.findViewById(R.id.rv_chapter_ques);
            progressBar = itemView.findViewById(R.id.progressBar);
            viewMore = itemView.findViewById(R.id.viewMore);
            expandableLayout = itemView.findViewById(R.id.expandable_layout);
        }
    }
}
