/*
 * Binds rows for exams in progress. Each row shows the name, exam info and package expiry date,
 * then counts of answered, opened-but-unanswered, unopened and reviewed questions, and a progress
 * bar of time taken against duration. Everything after the title and info is filled in one try
 * block, so the first failing step leaves later views unset and the failure is only logged. The
 * button reports the bound position to a listener read at tap time.
 */
package com.prileto.test.adaptor;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.tables.PackageExamTable;
import com.prileto.util.MainConstant;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public class TestExamInProgressAdapter extends RecyclerView.Adapter<TestExamInProgressAdapter.ItemRowHolder> {
    private final List<PackageExamTable> packageExamTables;
    private final Context mContext;
    /**
     * Optional, and it can be set at any time, because the button lambda reads it only when
     * tapped.
     */
    private OnItemClickListener listener;

    public TestExamInProgressAdapter(Context context, List<PackageExamTable> packageExamTables) {
        this.packageExamTables = packageExamTables;
        this.mContext = context;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_exam_in_progress, parent, false);
        return new ItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {
        PackageExamTable packageExamTable = packageExamTables.get(position);

        Date endDateInDate;
        holder.examTitle.setText(packageExamTable.getName());
        holder.examInfo.setText(mContext.getString(R.string.row_test_detail_demo_exam, packageExamTable.getQuestion(), packageExamTable.getDuration(), packageExamTable.getMarks()));

        try {
            // Package_Validity must parse as a date with serverDateFormat; otherwise the exception
            // also skips the counts and the progress bar below.
            endDateInDate = MainConstant.serverDateFormat.parse(MainConstant.Package_Validity);
            holder.expiryDate.setText("Expire On " + MainConstant.dateFormat.format(endDateInDate));
            holder.expiryDate.setTextColor(Color.parseColor("#4CAF50"));
            holder.btn.setTextColor(Color.parseColor("#4CAF50"));

            holder.attempted.setText(String.valueOf(packageExamTable.getAnswered()));
            // Unattempted is opened minus answered, and unseen is the question count minus opened.
            // For example, 40 questions with 25 opened and 20 answered give 5 unattempted and 15
            // unseen.
            holder.unattempted.setText(String.valueOf(packageExamTable.getOpened() - packageExamTable.getAnswered()));
            holder.unseen.setText(String.valueOf(packageExamTable.getQuestion() - packageExamTable.getOpened()));
            holder.review.setText(String.valueOf(packageExamTable.getReview()));


            // The bar's maximum is the duration times 60, and time taken fills it on that scale;
            // for example, a duration of 45 gives 2700.
            holder.progress.setMax(packageExamTable.getDuration() * 60);
            holder.progress.setProgress(packageExamTable.getTimeTaken());

        } catch (Exception e) {
            Log.e("TESTANGLE", Objects.requireNonNull(e.getMessage()));
        }

        holder.btn.setOnClickListener(v -> {
            if (listener != null) {
                // The position passed is the one captured at bind time, not re-read at tap time.
                listener.onButtonClick(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder never indexes into it.
        return (null != packageExamTables ? packageExamTables.size() : 0);
    }

    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView examTitle;
        TextView examInfo;
        TextView expiryDate;

        TextView attempted;
        TextView unattempted;
        TextView unseen;
        TextView review;

        TextView rank;
        TextView marks;
        ProgressBar progress;
        Button btn;

        private ItemRowHolder(View view) {
            super(view);

            examTitle = view.findViewById(R.id.examTitle);
            examInfo = view.findViewById(R.id.examInfo);
            expiryDate = view.findViewById(R.id.expiryDate);

            attempted = view.findViewById(R.id.attempted);
            unattempted = view.findViewById(R.id.unattempted);
            unseen = view.findViewById(R.id.unseen);
            review = view.findViewById(R.id.review);

            rank = view.findViewById(R.id.rank);
            marks = view.findViewById(R.id.marks);
            progress = view.findViewById(R.id.progress);

            btn = view.findViewById(R.id.btn);
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onButtonClick(int position);
    }
}
