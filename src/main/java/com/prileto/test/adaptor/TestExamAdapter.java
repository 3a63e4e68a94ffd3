/*
 * Binds exam rows in one of three forms, chosen per exam. A submitted exam shows rank, marks and a
 * marks progress bar. An exam with no obtained marks shows a start panel, and its button counts as
 * enabled only once the start date has passed. Any other exam shows a resume panel with question
 * counts and a time progress bar. Each binding first hides all three panels and shows the bar,
 * because holders are reused, and the button reports the bound position and the enabled flag to
 * the listener.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.tables.PackageExamTable;
import com.prileto.util.MainConstant;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public class TestExamAdapter extends RecyclerView.Adapter<TestExamAdapter.ItemRowHolder> {
    private final List<PackageExamTable> dataList;
    private final Context mContext;
    /**
     * May be null or set at any time, because the button lambdas read it when tapped, not when
     * bound.
     */
    private OnItemClickListener listener;

    public TestExamAdapter(Context context, List<PackageExamTable> dataList) {
        this.dataList = dataList;
        this.mContext = context;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_exam, parent, false);
        return new ItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {
        PackageExamTable packageExamTable = dataList.get(position);

        // Resets the holder to a known state before a form is picked; without it, a reused holder
        // could keep a panel shown for a different exam.
        holder.layout_start.setVisibility(View.GONE);
        holder.layout_resume.setVisibility(View.GONE);
        holder.layout_result.setVisibility(View.GONE);
        holder.progress.setVisibility(View.VISIBLE);

        Date startDateInDate;
        Date endDateInDate;

        holder.examTitle.setText(packageExamTable.getName());
        // The resource string takes the question count, duration and marks in that order.
        holder.examInfo.setText(mContext.getString(R.string.row_test_detail_demo_exam, packageExamTable.getQuestion(), packageExamTable.getDuration(), packageExamTable.getMarks()));


        // Validity text is written only for exams not yet submitted, because submitted exams
        // overwrite expiryDate with their attempt date further down.
        if (!packageExamTable.isSubmitted()) {
            try {
                // a plain number means validity in days, otherwise it is an expiry date
                Integer.parseInt(MainConstant.Package_Validity);
                holder.expiryDate.setText("Validity " + MainConstant.Package_Validity + " days");
            } catch (NumberFormatException nfe) {
                try {
                    // Package_Validity is a single shared value in MainConstant, so every row of
                    // this adapter shows the same validity text.
                    endDateInDate = MainConstant.serverDateFormat.parse(MainConstant.Package_Validity);

                    holder.expiryDate.setText("Expire On " + MainConstant.dateFormat.format(endDateInDate));
                } catch (Exception e) {
                    // If the value is neither a number nor a date in serverDateFormat, the error
                    // is logged and expiryDate keeps its previous text.
                    Log.e("TESTANGLE", Objects.requireNonNull(e.getMessage()));
                }
            }
        }

        // Stays true for submitted and resume rows; only a start date later than now turns it off.
        boolean buttonEnable = true;
        if (packageExamTable.isSubmitted()) {
            try {
                holder.layout_result.setVisibility(View.VISIBLE);
                holder.btn.setText("View Result");

                holder.rank.setText("Rank " + packageExamTable.getRank() + "/" + packageExamTable.getTotalAttempt());
                holder.marks.setText("Marks " + packageExamTable.getObtainedMarks() + "/" + packageExamTable.getMarks());

                holder.expiryDate.setTextColor(Color.parseColor("#4CAF50"));
                holder.btn.setTextColor(Color.parseColor("#4CAF50"));

                // The submit date is parsed with the date-time format, whereas the validity above
                // uses serverDateFormat.
                endDateInDate = MainConstant.serverDateTimeFormat.parse(packageExamTable.getSubmitDate());
                holder.expiryDate.setText("Attempted On " + MainConstant.dateFormat.format(endDateInDate));

                holder.progress.setMax(packageExamTable.getMarks());
                // Obtained marks are held as text and may carry a fraction, so they are rounded to
                // a whole number. For example, "37.5" gives 38 on a bar whose maximum is the
                // exam's total marks.
                holder.progress.setProgress(Math.round(Float.parseFloat(packageExamTable.getObtainedMarks())));

            } catch (Exception e) {
                // A failure at any step skips the rest of this block, and views already changed
                // keep their new values.
                Log.e("TESTANGLE", Objects.requireNonNull(e.getMessage()));
            }
        } else if (packageExamTable.getObtainedMarks() == null) {
            try {
                holder.layout_start.setVisibility(View.VISIBLE);
                // The start form has no progress bar, so the bar is hidden and 15 pixels of bottom
                // padding are added under the exam info.
                holder.progress.setVisibility(View.GONE);
                holder.examInfo.setPadding(0, 0, 0, 15);
                holder.btn.setText("Start Test");

                startDateInDate = MainConstant.serverDateTimeFormat.parse(packageExamTable.getStartDate());

                // A compareTo result above zero means the start lies after the current device
                // time, so the test is not yet open.
                if (startDateInDate.compareTo(new Date()) > 0) {
                    // The button is not actually disabled: taps still reach the listener, with
                    // buttonEnable false, and the listener decides what to do.
                    buttonEnable = false;
                    holder.btn.setTextColor(Color.parseColor("#757575"));
                    // Typeface and colors are set in both branches because a reused holder may
                    // still carry the other branch's style.
                    holder.start_date.setTypeface(Typeface.DEFAULT);
                    holder.start_date.setTextColor(Color.parseColor("#757575"));
                    holder.start_date.setText("Available From " + MainConstant.dateFormat.format(startDateInDate));
                    holder.expiryDate.setTextColor(Color.parseColor("#757575"));
                } else {
                    holder.btn.setTextColor(Color.parseColor("#4CAF50"));
                    holder.start_date.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.start_date.setTextColor(Color.parseColor("#4CAF50"));
                    holder.start_date.setText("Test is Live Now");
                    holder.expiryDate.setTextColor(Color.parseColor("#4CAF50"));
                }
            } catch (Exception e) {
                Log.e("TESTANGLE", Objects.requireNonNull(e.getMessage()));
            }
        } else {
            try {
                holder.layout_resume.setVisibility(View.VISIBLE);
                holder.btn.setText("Resume Test");
                holder.expiryDate.setTextColor(Color.parseColor("#4CAF50"));
                holder.btn.setTextColor(Color.parseColor("#4CAF50"));

                holder.attempted.setText(String.valueOf(packageExamTable.getAnswered()));
                // Unattempted counts questions opened but not answered, and unseen counts
                // questions never opened. For example, 50 questions with 20 opened and 12 answered
                // give 8 unattempted and 30 unseen.
                holder.unattempted.setText(String.valueOf(packageExamTable.getOpened() - packageExamTable.getAnswered()));
                holder.unseen.setText(String.valueOf(packageExamTable.getQuestion() - packageExamTable.getOpened()));
                holder.review.setText(String.valueOf(packageExamTable.getReview()));


                // The bar's maximum is the duration times 60, and time taken fills it on that same
                // scale; for example, a duration of 30 gives a maximum of 1800.
                holder.progress.setMax(packageExamTable.getDuration() * 60);
                holder.progress.setProgress(packageExamTable.getTimeTaken());

            } catch (Exception e) {
                Log.e("TESTANGLE", Objects.requireNonNull(e.getMessage()));
            }
        }

        // Copied into a final local because the lambda can capture only effectively final values;
        // position is likewise captured as it was at bind time.
        final boolean finalButtonEnable = buttonEnable;
        holder.btn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onButtonClick(position, finalButtonEnable);
            }
        });
    }


    @Override
    public int getItemCount() {
        return (null != dataList ? dataList.size() : 0);
    }

    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView examTitle;
        TextView examInfo;
        TextView expiryDate;
        TextView start_date;

        TextView attempted;
        TextView unattempted;
        TextView unseen;
        TextView review;

        TextView rank;
        TextView marks;
        ProgressBar progress;
        Button btn;
        LinearLayout layout_resume;
        LinearLayout layout_result;
        LinearLayout layout_start;

        private ItemRowHolder(View view) {
            super(view);

            layout_resume = view.findViewById(R.id.layout_resume);
            layout_result = view.findViewById(R.id.layout_result);
            layout_start = view.findViewById(R.id.layout_start);

            examTitle = view.findViewById(R.id.examTitle);
            examInfo = view.findViewById(R.id.examInfo);
            start_date = view.findViewById(R.id.start_date);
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
        void onButtonClick(int position, boolean buttonEnable);
    }
}
