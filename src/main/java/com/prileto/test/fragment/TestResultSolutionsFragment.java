/*
 * Shows the solutions screen of a finished test: a row of filter chips with per-category counts,
 * and a list of question results below them. On view creation, one background task reads the four
 * category counts into the chip labels while a second loads the question list. Each chip tap
 * cancels the pending list load, starts a new one for that chip's id, and restyles the chips so
 * only the tapped one is highlighted. The list task either swaps in a fresh adapter or, for an
 * empty result, hides the list and shows the error text, and tapping a row opens a dialog over the
 * same filtered list.
 */
package com.prileto.test.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.QuestionStatsTable;
import com.prileto.test.adaptor.TestResultSolutionsAdapter;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.MainConstant;

import java.util.List;

public class TestResultSolutionsFragment extends Fragment {

    /**
     * Used only by the counting task; the list task opens its own MasterDatabase in the
     * background.
     */
    private MasterDatabase database;
    private RecyclerView recyclerView;
    private TextView txt_all, txt_correct, txt_incorrect, txt_unattempted, txt_overtime, txt_error;
    /**
     * Holds the most recent list load so the next chip tap or onDestroyView can cancel it;
     * onCreateView sets it before either of those can read it.
     */
    private AsyncTask<Integer, Void, List<QuestionStatsTable>> solutionsTask;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_test_result_solutions, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        txt_all = view.findViewById(R.id.txt_all);
        txt_correct = view.findViewById(R.id.txt_correct);
        txt_incorrect = view.findViewById(R.id.txt_incorrect);
        txt_unattempted = view.findViewById(R.id.txt_unattempted);
        txt_overtime = view.findViewById(R.id.txt_overtime);
        txt_error = view.findViewById(R.id.txt_error);

        // The error text gets no listener, so only the five chips switch the filter.
        txt_all.setOnClickListener(clickListener);
        txt_correct.setOnClickListener(clickListener);
        txt_incorrect.setOnClickListener(clickListener);
        txt_unattempted.setOnClickListener(clickListener);
        txt_overtime.setOnClickListener(clickListener);

        database = new MasterDatabase(getActivity());

        recyclerView.addItemDecoration(new ItemOffsetDecoration(requireActivity(), R.dimen.testangle_5_dp));
        // The counts are loaded once per view and are not refreshed by chip taps.
        new init().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Any id not matching a filter loads all questions
        solutionsTask = new getSolutions().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) lets a query already running finish but stops its onPostExecute from
        // running, so a late result never touches the views of a destroyed layout.
        solutionsTask.cancel(false);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The query starts before the restyle below, but it runs in the background, so the
            // chip highlight shows before the new list arrives. The previous chip's query is
            // cancelled, so an earlier tap's list cannot land after this one's.
            solutionsTask.cancel(false);
            solutionsTask = new getSolutions().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, v.getId());

            // Every chip is first reset to the grey, regular-weight style, so the highlight below
            // leaves exactly one chip selected whichever was selected before.
            txt_all.setTextColor(Color.parseColor("#757575"));
            txt_all.setTypeface(Typeface.DEFAULT);
            txt_all.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));

            txt_correct.setTextColor(Color.parseColor("#757575"));
            txt_correct.setTypeface(Typeface.DEFAULT);
            txt_correct.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));

            txt_incorrect.setTextColor(Color.parseColor("#757575"));
            txt_incorrect.setTypeface(Typeface.DEFAULT);
            txt_incorrect.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));

            txt_unattempted.setTextColor(Color.parseColor("#757575"));
            txt_unattempted.setTypeface(Typeface.DEFAULT);
            txt_unattempted.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));

            txt_overtime.setTextColor(Color.parseColor("#757575"));
            txt_overtime.setTypeface(Typeface.DEFAULT);
            txt_overtime.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));

            // View.findViewById checks the view itself first, so this yields the tapped chip v as
            // a TextView.
            final TextView textView = v.findViewById(v.getId());
            textView.setTextColor(Color.parseColor("#FFFFFF"));
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#1B3BEF")));
        }
    };

    /**
     * Computes the four category counts on a worker thread into its fields; AsyncTask makes those
     * writes visible to onPostExecute on the main thread, which puts them into the chip labels.
     */
    private class init extends AsyncTask<Void, Void, String> {
        private int correct, incorrect, unattempted, overtime;

        @Override
        protected String doInBackground(Void... voids) {
            correct = database.getCorrectQuestion();
            incorrect = database.getIncorrectQuestion();
            unattempted = database.getUnattemptedQuestion();
            overtime = database.getOverTimeQuestion();

            return "Success";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The All figure comes from MainConstant.Exam_Question rather than from the database;
            // for a value of 100 the label reads All (100).
            txt_all.setText("All (" + MainConstant.Exam_Question + ")");
            txt_correct.setText("Correct (" + correct + ")");
            txt_incorrect.setText("Incorrect (" + incorrect + ")");
            txt_unattempted.setText("Unattempted (" + unattempted + ")");
            txt_overtime.setText("Overtime (" + overtime + ")");
        }
    }

    /**
     * Loads the question rows for one chip id and binds them to the list; a new instance is made
     * for each load because an AsyncTask can be executed only once.
     */
    private class getSolutions extends AsyncTask<Integer, Void, List<QuestionStatsTable>> {

        @Override
        protected List<QuestionStatsTable> doInBackground(Integer... chipIds) {
            final MasterDatabase database = new MasterDatabase(getActivity());

            // Only the first argument is read, and it is compared with the four filtering chip ids
            // in turn.
            if (chipIds[0] == R.id.txt_correct)
                return database.getCorrectQuestions();
            else if (chipIds[0] == R.id.txt_incorrect)
                return database.getIncorrectQuestions();
            else if (chipIds[0] == R.id.txt_unattempted)
                return database.getUnattemptedQuestions();
            else if (chipIds[0] == R.id.txt_overtime)
                return database.getOverTimeQuestions();
            else
                return database.getAllQuestions();
        }

        @Override
        protected void onPostExecute(List<QuestionStatsTable> list) {
            super.onPostExecute(list);

            final TestResultSolutionsAdapter adapter = new TestResultSolutionsAdapter(getActivity(), list);
            // An empty result leaves whatever adapter was set before in place but hides the list,
            // so those older rows are not shown.
            if (adapter.getItemCount() > 0) {
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(position -> {
                    // The dialog receives the same filtered list, so position indexes the rows
                    // currently shown; position 2 of the Incorrect list is the third incorrect
                    // question.
                    TestResultQuesDialogFragment fragment = new TestResultQuesDialogFragment(list, position);
                    fragment.show(getFragmentManager().beginTransaction(), "dialog");
                });
                txt_error.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
                txt_error.setVisibility(View.VISIBLE);
            }
        }
    }
}
