/*
 * Shows, for each subject, how many questions were attempted out of the total, as a pair of labels
 * and a percentage progress bar. Binding only reads counts from each ResultSubjectAttempted. Rows
 * take no clicks.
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
import com.prileto.database.item.ResultSubjectAttempted;

import java.util.List;

public class TestResultSectionalAttemptedAdapter extends RecyclerView.Adapter<TestResultSectionalAttemptedAdapter.ItemRowHolder> {

    private final List<ResultSubjectAttempted> resultSubjectAttempteds;

    public TestResultSectionalAttemptedAdapter(List<ResultSubjectAttempted> resultSubjectAttempteds) {
        this.resultSubjectAttempteds = resultSubjectAttempteds;
    }

    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_result_sectional_attempted, parent, false);
        return new ItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemRowHolder holder, final int position) {
        ResultSubjectAttempted resultSubjectAttempted = resultSubjectAttempteds.get(position);
        int attempted = resultSubjectAttempted.getAttemptedQues();
        int totalQues = resultSubjectAttempted.getTotalQues();
        holder.subject.setText(resultSubjectAttempteds.get(position).getSubject());
        // The slash ends the attempted label so the two labels read together, e.g. "12/" and "25"
        // as "12/25".
        holder.attempted_ques.setText(attempted + "/");
        holder.total_ques.setText(String.valueOf(totalQues));
        // Integer percentage: 12 of 25 gives 1200 / 25 = 48. The total must be above zero, since
        // integer division by zero throws.
        holder.progressBar.setProgress((attempted * 100) / totalQues);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return resultSubjectAttempteds != null ? resultSubjectAttempteds.size() : 0;
    }

    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView subject;
        TextView attempted_ques;
        TextView total_ques;
        ProgressBar progressBar;

        private ItemRowHolder(View itemView) {
            super(itemView);
            this.subject = itemView.findViewById(R.id.subject);
            this.attempted_ques = itemView.findViewById(R.id.attempted_ques);
            this.total_ques = itemView.findViewById(R.id.total_ques);
            this.progressBar = itemView.findViewById(R.id.progressBar);

        }
    }
}
