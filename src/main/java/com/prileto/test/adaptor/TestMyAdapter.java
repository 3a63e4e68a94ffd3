/*
 * Shows each purchased package with its name, attempts over exam count, a whole-number completion
 * percentage, a progress bar and a formatted expiry date. Row taps are wired in the holder's
 * constructor with the listener held when that holder is created, and report the holder's current
 * adapter position. So setOnItemClickListener must be called before the list first creates rows;
 * rows created earlier keep a null listener and ignore taps.
 */
package com.prileto.test.adaptor;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.item.MyPackageItem;
import com.prileto.util.MainConstant;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Optional;

public class TestMyAdapter extends RecyclerView.Adapter<TestMyAdapter.ItemRowHolder> {
    private final List<MyPackageItem> dataList;
    private OnItemClickListener listener;

    public TestMyAdapter(List<MyPackageItem> dataList) {
        this.dataList = dataList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_my, parent, false);
        return new ItemRowHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemRowHolder holder, final int position) {
        MyPackageItem packageMaster = dataList.get(position);
        holder.test_title.setText(packageMaster.getName());
        holder.my_attempt.setText("Attempt : " + packageMaster.getMyAttempts() + "/" + packageMaster.getExams());

        int percent = 0;
        if (packageMaster.getExams() > 0) {
            // Integer division truncates: 3 attempts of 8 exams gives 300 / 8 = 37, shown as
            // "37%". With zero exams the percentage stays 0 and no division happens.
            percent = packageMaster.getMyAttempts() * 100 / packageMaster.getExams();
            holder.percent.setText(percent + "%");
        } else {
            holder.percent.setText(percent + "%");
        }
        // The max is the exam count and the progress is the attempt count, so the bar fills in the
        // same proportion as the text without its rounding.
        holder.progressBar.setMax(packageMaster.getExams());
        holder.progressBar.setProgress(packageMaster.getMyAttempts());
        try {
            // The validity string is parsed with the server date format and shown again in the
            // app's display format.
            Date expiryDate = MainConstant.serverDateFormat.parse(packageMaster.getValidity());
            holder.expiry_date.setText("Expire On " + MainConstant.dateFormat.format(expiryDate));
        } catch (ParseException e) {
            Log.e("TESTANGLE", e.getMessage());
            // No date shown rather than the one a recycled row kept.
            holder.expiry_date.setText("");
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return dataList != null ? dataList.size() : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class ItemRowHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;
        TextView test_title;
        TextView my_attempt;
        TextView expiry_date;
        TextView percent;

        private ItemRowHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            this.progressBar = itemView.findViewById(R.id.progressBar);
            this.test_title = itemView.findViewById(R.id.test_title);
            this.my_attempt = itemView.findViewById(R.id.my_attempt);
            this.expiry_date = itemView.findViewById(R.id.expiry_date);
            this.percent = itemView.findViewById(R.id.percent);
            // The position is read at tap time, so a row moved after binding still reports its
            // current index; NO_POSITION, seen while a change is pending, is dropped.
            itemView.setOnClickListener(v -> Optional.ofNullable(listener).ifPresent(clickListener -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(position);
                }
            }));
        }
    }
}
