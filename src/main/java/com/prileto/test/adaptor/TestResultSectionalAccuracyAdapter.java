/*
 * Shows per-subject accuracy, the share of attempted questions answered correctly, as both a
 * whole-number percentage and a progress bar. Each bind reads the subject's correct and attempted
 * counts and sets the subject name. Rows take no clicks.
 */
package com.prileto.test.adaptor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.item.ResultSubjectAccuracy;

import java.util.List;

public class TestResultSectionalAccuracyAdapter extends RecyclerView.Adapter<TestResultSectionalAccuracyAdapter.ItemRowHolder> {

    private final List<ResultSubjectAccuracy> resultSubjectAccuracies;

    public TestResultSectionalAccuracyAdapter(List<ResultSubjectAccuracy> resultSubjectAccuracies) {
        this.resultSubjectAccuracies = resultSubjectAccuracies;
    }

    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_result_sectional_accuracy, parent, false);
        return new ItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemRowHolder holder, final int position) {
        ResultSubjectAccuracy resultSubjectAccuracy = resultSubjectAccuracies.get(position);
        int correct = resultSubjectAccuracy.getCorrect();
        int attempted = resultSubjectAccuracy.getAttempted();

        if (attempted > 0) {
            // Integer division truncates: 7 correct of 9 attempted gives 700 / 9 = 77. Progress is
            // set to the percentage itself, so the bar reads correctly only with a max of 100.
            int accuracy = (correct * 100) / attempted;
            holder.progressBar.setProgress(accuracy);
            holder.accuracy.setText(accuracy + " %");
        } else {
            // With no attempts no division is done, and the row shows a full 100 percent rather
            // than zero.
            holder.progressBar.setProgress(100);
            holder.accuracy.setText("100 %");
        }
        holder.subject.setText(resultSubjectAccuracies.get(position).getSubject());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return resultSubjectAccuracies != null ? resultSubjectAccuracies.size() : 0;
    }

    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView subject;
        TextView accuracy;
        ProgressBar progressBar;

        private ItemRowHolder(View itemView) {
            super(itemView);
            this.subject = itemView.findViewById(R.id.subject);
            this.accuracy = itemView.findViewById(R.id.accuracy);
            this.progressBar = itemView.findViewById(R.id.progressBar);

        }
    }
}
