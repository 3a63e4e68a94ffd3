/*
 * Binds a list of exams to rows that show each exam's name and its start date. The start date is
 * parsed from the server date-time text and shown in the display date format.
 */
package com.prileto.test.adaptor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.tables.PackageExamTable;
import com.prileto.util.MainConstant;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class TestDetailsScheduleAdapter extends RecyclerView.Adapter<TestDetailsScheduleAdapter.ItemRowHolder> {
    private final List<PackageExamTable> dataList;

    public TestDetailsScheduleAdapter(Context context, List<PackageExamTable> dataList) {
        this.dataList = dataList;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_details_schedule, parent, false);
        return new ItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {
        PackageExamTable packageExamTable = dataList.get(position);

        holder.exam_title.setText(packageExamTable.getName());

        Date startDateInDate;
        try {
            // The input pattern comes from serverDateTimeFormat and the display pattern from
            // dateFormat, both shared in MainConstant, so changing either one affects every
            // adapter that uses it.
            startDateInDate = MainConstant.serverDateTimeFormat.parse(packageExamTable.getStartDate());
            holder.start_date.setText(MainConstant.dateFormat.format(startDateInDate));
        } catch (ParseException pe) {
            // On a parse failure the error is only logged and start_date is not set in this call,
            // so a reused row keeps whatever text it showed before.
            Log.e("TESTANGLE", Objects.requireNonNull(pe.getMessage()));
        }
    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder never indexes into it.
        return (null != dataList ? dataList.size() : 0);
    }

    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView exam_title;
        TextView start_date;

        private ItemRowHolder(View view) {
            super(view);

            exam_title = view.findViewById(R.id.exam_title);
            start_date = view.findViewById(R.id.start_date);

        }

    }
}
