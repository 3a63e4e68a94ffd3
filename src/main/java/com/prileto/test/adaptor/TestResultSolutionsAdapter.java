/*
 * Lists each question of a finished test with its number, time taken and marks, colouring the row
 * by whether the answer was right, wrong or skipped. Binding fills in the number, time and colours
 * at once from the stats row. It then starts a background task that loads the question's text and
 * marks from the database by question id and fills them in when it finishes. Each holder keeps its
 * running task so a rebind can cancel it, and a row click reports the adapter position to the
 * listener.
 */
package com.prileto.test.adaptor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.QuestionStatsTable;
import com.prileto.util.MainConstant;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

public class TestResultSolutionsAdapter extends RecyclerView.Adapter<TestResultSolutionsAdapter.ItemRowHolder> {
    private final List<QuestionStatsTable> dataList;
    /**
     * Read only in onCreateViewHolder, so a listener set after rows exist does not reach those
     * rows.
     */
    private OnItemClickListener listener;
    private final MasterDatabase database;

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public TestResultSolutionsAdapter(Context context, List<QuestionStatsTable> dataList) {
        this.dataList = dataList;
        // One database object per adapter, shared by every row's background lookup.
        database = new MasterDatabase(context);
    }


    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_result_solutions, parent, false);
        return new ItemRowHolder(view, listener);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {

        QuestionStatsTable question = dataList.get(position);

        // A new lookup starts on every bind, and the holder's earlier one is cancelled so that it
        // cannot fill the row once it shows another question. The pool executor lets lookups for
        // several rows run side by side instead of queueing one after another.
        if (holder.showQuestions != null) holder.showQuestions.cancel(false);
        holder.showQuestions = new showQuestions(holder);
        holder.showQuestions.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, question.getQuesId());


        // 125 seconds shows as "Time 02:05"; minutes are not wrapped, so 3700 seconds shows as
        // "Time 61:40".
        int seconds = question.getTimeTaken();
        int timeMin = seconds / 60;
        int timeSec = seconds % 60;
        @SuppressLint("DefaultLocale") String time = String.format(Locale.getDefault(), "%02d:%02d", timeMin, timeSec);
        holder.txt_timeTaken.setText("Time " + time);

        holder.quesNo.setText(String.valueOf(question.getQuesNo()));

        // Green marks a correct answer, red a wrong one and grey an unanswered one. Only the marks
        // text that applies to the outcome is recoloured, after both are reset for a recycled row.
        int secondary = holder.itemView.getContext().getColor(R.color.TextSecondary);
        holder.txt_marks.setTextColor(secondary);
        holder.txt_negativeMarks.setTextColor(secondary);
        if (question.isAnswered()) {
            if (question.getOptionSelected() == question.getCorrectAnswer()) {
                holder.txt_marks.setTextColor(Color.parseColor("#4CAF50"));
                holder.quesNo.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#4CAF50")));
            } else {
                holder.txt_negativeMarks.setTextColor(Color.parseColor("#F44336"));
                holder.quesNo.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#F44336")));
            }
        } else
            holder.quesNo.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#737373")));
    }

    /**
     * Reads the database in doInBackground off the main thread, then updates the holder it was
     * made for in onPostExecute on the main thread.
     */
    private class showQuestions extends AsyncTask<String, Void, List<QuestionStatsTable>> {
        private final ItemRowHolder holder;

        showQuestions(ItemRowHolder holder) {
            super();
            this.holder = holder;
        }

        @Override
        protected List<QuestionStatsTable> doInBackground(String... strings) {
            // The query can return several rows for one id, each with its own language id, and
            // onPostExecute chooses between them.
            return database.getQuestions(strings[0]);
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(List<QuestionStatsTable> questionsItems) {
            super.onPostExecute(questionsItems);

            // Prefer the default language version, otherwise fall back to the first one
            QuestionStatsTable question = questionsItems.get(0);
            for (QuestionStatsTable item : questionsItems) {
                if (MainConstant.Default_Language_Id.equals(item.getLangId())) {
                    question = item;
                    break;
                }
            }


            // Marks text is set only here, so a recycled row shows its previous marks until the
            // lookup finishes; marks of 4 and 1 show as "+4" and "-1".
            holder.txt_marks.setText(MessageFormat.format("+{0}", question.getMarks()));
            holder.txt_negativeMarks.setText(MessageFormat.format("-{0}", question.getNegativeMarks()));

            // From Android N the compact-mode flag is passed; older versions only have the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.txt_question.setText(Html.fromHtml(question.getQuestion(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.txt_question.setText(Html.fromHtml(question.getQuestion()));
            }
        }
    }


    @Override
    public int getItemCount() {
        // A null list gives an empty view rather than an exception.
        return (dataList != null) ? dataList.size() : 0;
    }

    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView quesNo, txt_marks, txt_negativeMarks, txt_timeTaken, txt_question, txt_correct, txt_solution;
        /**
         * The task last started for this row, kept so the next bind can cancel it.
         */
        private showQuestions showQuestions;

        private ItemRowHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            quesNo = itemView.findViewById(R.id.quesNo);
            txt_marks = itemView.findViewById(R.id.txt_marks);
            txt_negativeMarks = itemView.findViewById(R.id.txt_negativeMarks);
            txt_timeTaken = itemView.findViewById(R.id.txt_timeTaken);
            txt_question = itemView.findViewById(R.id.txt_question);
            txt_correct = itemView.findViewById(R.id.txt_correct);
            txt_solution = itemView.findViewById(R.id.txt_solution);

            // Sends the adapter position as it stands at click time, which is NO_POSITION (-1) if
            // the row is being removed or is not yet laid out.
            itemView.setOnClickListener(view -> listener.onItemClick(getAdapterPosition()));
        }
    }
}
