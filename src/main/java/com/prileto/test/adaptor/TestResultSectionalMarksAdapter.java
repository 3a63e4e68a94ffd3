/*
 * Shows marks obtained out of full marks for each subject, as two labels and a percentage progress
 * bar. The values are doubles, so the labels print with a decimal part and the bar takes the
 * truncated percentage. Rows take no clicks.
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
import com.prileto.database.item.ResultSubjectMarks;

import java.util.List;

public class TestResultSectionalMarksAdapter extends RecyclerView.Adapter<TestResultSectionalMarksAdapter.ItemRowHolder> {

    private final List<ResultSubjectMarks> resultSubjectMarks;

    public TestResultSectionalMarksAdapter(List<ResultSubjectMarks> resultSubjectMarks) {
        this.resultSubjectMarks = resultSubjectMarks;
    }

    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_result_sectional_marks, parent, false);
        return new ItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemRowHolder holder, final int position) {
        ResultSubjectMarks subjectMarks = resultSubjectMarks.get(position);
        double obtainedMarks = subjectMarks.getObtainedMarks();
        double fullMarks = subjectMarks.getFullMarks();
        holder.subject.setText(resultSubjectMarks.get(position).getSubject());
        // Joining a double to a string keeps its decimal, so 37.5 prints "37.5/" and 40 prints
        // "40.0/".
        holder.obtained_marks.setText(obtainedMarks + "/");
        holder.full_marks.setText(String.valueOf(fullMarks));
        // 37.5 of 50 gives 3750 / 50 = 75.0, cast to 75; a result such as 74.9 drops to 74.
        holder.progressBar.setProgress((int) ((obtainedMarks * 100) / fullMarks));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return resultSubjectMarks != null ? resultSubjectMarks.size() : 0;
    }

    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView subject;
        TextView full_marks;
        TextView obtained_marks;
        ProgressBar progressBar;

        private ItemRowHolder(View itemView) {
            super(itemView);
            this.subject = itemView.findViewById(R.id.subject);
            this.full_marks = itemView.findViewById(R.id.full_marks);
            this.obtained_marks = itemView.findViewById(R.id.obtained_marks);
            this.progressBar = itemView.findViewById(R.id.progressBar);

        }
    }
}
