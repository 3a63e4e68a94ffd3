/*
 * Binds each package exam record to a row showing its name, a formatted question, duration and
 * marks line, a package expiry date and a start status. During bind, the start date-time is
 * compared with the current clock. A start at or before now colours the row green and reads "Test
 * is Live Now". A later start colours it grey and shows the date it opens. That outcome, with the
 * bound position, goes to the listener from setOnItemClickListener when the row's button is
 * tapped.
 */
package com.prileto.test.adaptor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.tables.PackageExamTable;
import com.prileto.util.MainConstant;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class TestExamNewAdapter extends RecyclerView.Adapter<TestExamNewAdapter.ItemRowHolder> {
    private final List<PackageExamTable> packageExamTables;
    private final Context mContext;
    /**
     * Read when the button is tapped, not when the holder is created, so setting or replacing it
     * after rows exist still reaches every row; while it is null, taps are ignored.
     */
    private OnItemClickListener listener;

    public TestExamNewAdapter(Context context, List<PackageExamTable> packageExamTables) {
        this.packageExamTables = packageExamTables;
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_exam_new, parent, false);
        return new ItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemRowHolder holder, final int position) {
        PackageExamTable table = packageExamTables.get(position);
        holder.examTitle.setText(table.getName());
        holder.examInfo.setText(mContext.getString(R.string.row_test_detail_demo_exam, table.getQuestion(), table.getDuration(), table.getMarks()));

        // Stays true unless the start date is known to lie in the future
        boolean isLiveNow = true;
        try {
            // The expiry text comes from one package-wide validity value in MainConstant rather
            // than from the row's record, so every row shows the same date.
            Date expiryDate = MainConstant.serverDateFormat.parse(MainConstant.Package_Validity);
            holder.expiryDate.setText("Expire On " + MainConstant.dateFormat.format(expiryDate));
            // The 15 pixel bottom padding is applied only once the expiry date has parsed.
            holder.examInfo.setPadding(0, 0, 0, 15);
            Date testDate = MainConstant.serverDateTimeFormat.parse(table.getStartDate());
            // compareTo gives zero or less when the start is at or before now, so a test starting
            // at this very moment already counts as live; e.g. a 09:00 start viewed at 09:00 takes
            // this branch.
            if (testDate.compareTo(new Date()) <= 0) {
                holder.btn.setTextColor(Color.parseColor("#4CAF50"));
                holder.start_date.setTypeface(Typeface.DEFAULT_BOLD);
                holder.start_date.setTextColor(Color.parseColor("#4CAF50"));
                holder.start_date.setText("Test is Live Now");
                holder.expiryDate.setTextColor(Color.parseColor("#4CAF50"));
            } else {
                isLiveNow = false;
                holder.btn.setTextColor(Color.parseColor("#757575"));
                holder.start_date.setTypeface(Typeface.DEFAULT);
                holder.start_date.setTextColor(Color.parseColor("#757575"));
                holder.start_date.setText("Available From " + MainConstant.dateFormat.format(testDate));
                holder.expiryDate.setTextColor(Color.parseColor("#757575"));
            }
        } catch (Exception e) {
            // Reached when either date fails to parse; every styling step after the failing line
            // is skipped for this bind.
            Log.e("TESTANGLE", Objects.requireNonNull(e.getMessage()));
        }

        // Copied into an effectively final local because the click lambda may only capture such
        // variables; position is likewise the index at bind time, not re-read on tap.
        boolean finalIsLiveNow = isLiveNow;
        holder.btn.setOnClickListener(view -> Optional.ofNullable(listener).ifPresent(listener -> listener.onButtonClick(position, finalIsLiveNow)));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return packageExamTables != null ? packageExamTables.size() : 0;
    }

    /**
     * Looks up the row's views once per inflated layout so each bind reuses them.
     */
    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView examTitle;
        TextView examInfo;
        TextView start_date;
        TextView expiryDate;
        Button btn;

        private ItemRowHolder(View itemView) {
            super(itemView);
            this.examTitle = itemView.findViewById(R.id.examTitle);
            this.examInfo = itemView.findViewById(R.id.examInfo);
            this.start_date = itemView.findViewById(R.id.start_date);
            this.expiryDate = itemView.findViewById(R.id.expiryDate);
            this.btn = itemView.findViewById(R.id.btn);
        }
    }

    public interface OnItemClickListener {
        /**
         * liveNow is true when the start is not in the future, and also when the dates could not
         * be parsed.
         */
        void onButtonClick(int position, boolean liveNow);
    }
}
