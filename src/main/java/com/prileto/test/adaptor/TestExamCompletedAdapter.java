/*
 * Binds rows for submitted exams, showing the name, exam info, rank, marks, attempt date and a
 * progress bar of obtained against total marks. The button reports the bound position to a
 * listener that is read at tap time. All result fields are filled in one try block, so the first
 * failing step leaves the rest unset and the failure is only logged.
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

public class TestExamCompletedAdapter extends RecyclerView.Adapter<TestExamCompletedAdapter.ItemRowHolder> {
    private final List<PackageExamTable> packageExamTables;
    private final Context mContext;
    /**
     * Optional, and it can be set at any time, because the button lambda reads it only when
     * tapped.
     */
    private OnItemClickListener listener;

    public TestExamCompletedAdapter(Context context, List<PackageExamTable> packageExamTables) {
        this.packageExamTables = packageExamTables;
        this.mContext = context;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_exam_completed, parent, false);
        return new ItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {
        PackageExamTable packageExamTable = packageExamTables.get(position);

        Date endDateInDate;
        holder.examTitle.setText(packageExamTable.getName());
        holder.examInfo.setText(mContext.getString(R.string.row_test_detail_demo_exam, packageExamTable.getQuestion(), packageExamTable.getDuration(), packageExamTable.getMarks()));

        try {
            // Package_Validity must parse as a date with serverDateFormat. If it holds anything
            // else, the exception skips every later step here, including rank, marks and the
            // progress bar.
            endDateInDate = MainConstant.serverDateFormat.parse(MainConstant.Package_Validity);
            // Replaced by the attempt date a few steps below, so this text stays visible only if
            // the submit date fails to parse.
            holder.expiryDate.setText("Expire On " + MainConstant.dateFormat.format(endDateInDate));

            holder.rank.setText("Rank " + packageExamTable.getRank() + "/" + packageExamTable.getTotalAttempt());
            holder.marks.setText("Marks " + packageExamTable.getObtainedMarks() + "/" + packageExamTable.getMarks());

            holder.expiryDate.setTextColor(Color.parseColor("#4CAF50"));
            holder.btn.setTextColor(Color.parseColor("#4CAF50"));

            endDateInDate = MainConstant.serverDateTimeFormat.parse(packageExamTable.getSubmitDate());
            holder.expiryDate.setText("Attempted On " + MainConstant.dateFormat.format(endDateInDate));

            holder.progress.setMax(packageExamTable.getMarks());
            // Obtained marks are text and may carry a fraction, so they are rounded onto a bar
            // whose maximum is the total marks. For example, "18.4" gives 18.
            holder.progress.setProgress(Math.round(Float.parseFloat(packageExamTable.getObtainedMarks())));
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

        TextView rank;
        TextView marks;
        ProgressBar progress;
        Button btn;

        private ItemRowHolder(View view) {
            super(view);

            examTitle = view.findViewById(R.id.examTitle);
            examInfo = view.findViewById(R.id.examInfo);
            expiryDate = view.findViewById(R.id.expiryDate);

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
