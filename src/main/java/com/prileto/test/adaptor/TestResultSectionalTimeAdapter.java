/*
 * Shows one result row per subject: the time spent on it, an equal share of the exam duration as
 * its allowance, and a progress bar of time spent against that share. The list passed to the
 * constructor is held as given, and its size sets both the row count and each subject's share.
 */
package com.prileto.test.adaptor;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.item.ResultSubjectTime;
import com.prileto.util.MainConstant;

import java.util.List;
import java.util.Locale;

public class TestResultSectionalTimeAdapter extends RecyclerView.Adapter<TestResultSectionalTimeAdapter.ItemRowHolder> {

    private final List<ResultSubjectTime> resultSubjectTimes;

    public TestResultSectionalTimeAdapter(List<ResultSubjectTime> resultSubjectTimes) {
        this.resultSubjectTimes = resultSubjectTimes;
    }


    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_result_sectional_time, parent, false);
        return new ItemRowHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {
        // Time is in seconds, so 125 seconds splits into 2 and 5 and shows as "02:05/"; minutes
        // are not wrapped at an hour.
        int seconds = resultSubjectTimes.get(position).getTimeTaken();

        int timeMin = seconds / 60;
        int timeSec = seconds % 60;

        @SuppressLint("DefaultLocale") String time = String.format(Locale.getDefault(), "%02d:%02d", timeMin, timeSec);
        holder.time_taken.setText(time + "/");
        holder.subject.setText(resultSubjectTimes.get(position).getSubject());
        // Integer division: a 60-minute exam split over 3 subjects gives "20 min" each, and split
        // over 7 subjects gives "8 min", dropping the remainder.
        holder.time_given.setText((MainConstant.Exam_Duration / resultSubjectTimes.size()) + " min");
        // Percent of the share used: 600 seconds with 3 subjects of a 60-minute exam gives
        // 600*100*3/3600 = 50, and time beyond the share gives a value above 100.
        holder.progressBar.setProgress(((seconds * 100) * resultSubjectTimes.size()) / (MainConstant.Exam_Duration * 60));
    }


    @Override
    public int getItemCount() {
        // A null list gives an empty view rather than an exception.
        return (resultSubjectTimes != null) ? resultSubjectTimes.size() : 0;
    }

    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView time_taken, time_given, subject;
        ProgressBar progressBar;

        private ItemRowHolder(View itemView) {
            super(itemView);
            subject = itemView.findViewById(R.id.subject);
            time_taken = itemView.findViewById(R.id.time_taken);
            time_given = itemView.findViewById(R.id.time_given);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
