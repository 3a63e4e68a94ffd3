/*
 * Builds the analysis tab of a test result screen by starting six background loads when the view
 * is inflated, each filling its own part of that view when it finishes. Marks, attempts, time and
 * per-chapter correctness come from MasterDatabase. Rank, percentile and score figures come from
 * JSON held on the hosting TestResultActivity. The rank-vs-marks, topper comparison and
 * leaderboard loads reuse the activity's cached JSON and go to the network only when it is empty,
 * storing what they fetch back on the activity. Toggle buttons in each section swap the shown data
 * and restyle themselves as selected or unselected; the chapter toggles do this by starting a
 * fresh chapter load, whose handle replaces the one in chaptersTask.
 */
package com.prileto.test.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.item.ResultChapter;
import com.prileto.database.item.ResultChapterQuestion;
import com.prileto.database.item.ResultSubjectAccuracy;
import com.prileto.database.item.ResultSubjectAttempted;
import com.prileto.database.item.ResultSubjectMarks;
import com.prileto.database.item.ResultSubjectTime;
import com.prileto.test.activity.TestResultActivity;
import com.prileto.test.adaptor.TestResultChapterAdapter;
import com.prileto.test.adaptor.TestResultSectionalAccuracyAdapter;
import com.prileto.test.adaptor.TestResultSectionalAttemptedAdapter;
import com.prileto.test.adaptor.TestResultSectionalMarksAdapter;
import com.prileto.test.adaptor.TestResultSectionalTimeAdapter;
import com.prileto.util.JsonUtils;
import com.prileto.util.MainConstant;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several tasks cast getActivity() to TestResultActivity and read its fields, so this fragment
 * only works when hosted by that activity. Its task handles are fields so that the view's teardown
 * and the chapter buttons can cancel them.
 */
public class TestResultAnalysisFragment extends Fragment {
    // The loads write into this view, so they are cancelled when it is destroyed.
    private AsyncTask<Void, Void, String> quickSummaryTask, sectionalSummaryTask, rankVsMarksTask, barChartTask;
    /**
     * The leaderboard load returns nothing and holds no view, since it only fills a field on the
     * activity.
     */
    private AsyncTask<Void, Void, Void> leaderBoardTask;
    /** The chapter load last started; a group button cancels it so that only its own group shows. */
    private AsyncTask<String, Void, List<ResultChapterQuestion>> chaptersTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, as a fragment must; the framework adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_test_result_analysis, container, false);

        // executeOnExecutor with the thread pool lets the six loads run side by side. Plain
        // execute() would queue them on AsyncTask's serial executor, so one slow network fetch
        // would hold up the database-only sections behind it.
        quickSummaryTask = new settingQuickSummary(view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        sectionalSummaryTask = new settingSectionalSummary(view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The "DEFAULT" mode makes settingChapters pick the first non-empty group itself, in the
        // order weak, average, strong.
        chaptersTask = new settingChapters(view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "DEFAULT");
        rankVsMarksTask = new setRankVsMarks(view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        leaderBoardTask = new getLeaderBoard().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        barChartTask = new setBarChart(view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) does not interrupt a doInBackground that is already running, so database
        // or network work may still finish. AsyncTask then calls onCancelled instead of
        // onPostExecute, which is what keeps the result from reaching the view.
        quickSummaryTask.cancel(false);
        sectionalSummaryTask.cancel(false);
        chaptersTask.cancel(false);
        rankVsMarksTask.cancel(false);
        leaderBoardTask.cancel(false);
        barChartTask.cancel(false);
    }

    /**
     * Loads all four sectional lists and the overall totals in one pass, so the four buttons can
     * switch between them later with no further queries.
     */
    class settingSectionalSummary extends AsyncTask<Void, Void, String> {

        private final View view;
        private List<ResultSubjectMarks> sectionalMarks;
        private List<ResultSubjectAttempted> sectionalAttempted;
        private List<ResultSubjectTime> sectionalTime;
        private List<ResultSubjectAccuracy> sectionalAccuracy;
        private int correct;
        private int attempted;
        private int timeTaken;
        private double obtainedMarks;

        public settingSectionalSummary(View view) {
            this.view = view;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on a worker thread. Each query runs in turn on one MasterDatabase instance, and
            // the results go into fields that onPostExecute reads on the main thread after this
            // returns.
            MasterDatabase masterDatabase = new MasterDatabase(getActivity());
            sectionalMarks = masterDatabase.getSectionalMarks();
            sectionalAttempted = masterDatabase.getSectionalAttempted();
            sectionalTime = masterDatabase.getSectionalTime();
            sectionalAccuracy = masterDatabase.getSectionalAccuracy();
            correct = masterDatabase.getCorrectQuestion();
            attempted = masterDatabase.countAttempted();
            timeTaken = masterDatabase.getTimeTaken();
            obtainedMarks = masterDatabase.getObtainedMarks();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            RecyclerView recyclerView = view.findViewById(R.id.rv_sectional_summary);
            TextView title = view.findViewById(R.id.summery_data_text);
            TextView data = view.findViewById(R.id.summery_data);
            TextView marks = view.findViewById(R.id.summery_marks);
            TextView attempt = view.findViewById(R.id.summery_attempt);
            TextView time = view.findViewById(R.id.summery_time);
            TextView accuracy = view.findViewById(R.id.summery_accuracy);

            TestResultSectionalMarksAdapter marksAdapter = new TestResultSectionalMarksAdapter(sectionalMarks);
            TestResultSectionalAttemptedAdapter attemptedAdapter = new TestResultSectionalAttemptedAdapter(sectionalAttempted);
            TestResultSectionalTimeAdapter timeAdapter = new TestResultSectionalTimeAdapter(sectionalTime);
            TestResultSectionalAccuracyAdapter accuracyAdapter = new TestResultSectionalAccuracyAdapter(sectionalAccuracy);

            // The marks view is the starting state. No button is restyled here, so the buttons
            // keep whatever look the view already gives them until one is pressed.
            recyclerView.setAdapter(marksAdapter);
            title.setText("Marks Obtained");
            // A double joins the text as Java prints it. For example, 45.5 marks give "45.5/"
            // followed by Exam_Marks, and a whole 45 gives "45.0/".
            data.setText(obtainedMarks + "/" + MainConstant.Exam_Marks);

            // Each of the four listeners sets the title, headline value and adapter, then marks
            // its own button as selected and the other three as unselected. After any press, only
            // the pressed button looks selected.
            marks.setOnClickListener(view->{
                title.setText("Marks Obtained");
                data.setText(obtainedMarks + "/" + MainConstant.Exam_Marks);
                recyclerView.setAdapter(marksAdapter);

                marks.setTextColor(Color.parseColor("#FFFFFF"));
                marks.setTypeface(Typeface.DEFAULT_BOLD);
                marks.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#028507")));
                attempt.setTextColor(Color.parseColor("#757575"));
                attempt.setTypeface(Typeface.DEFAULT);
                attempt.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));
                time.setTextColor(Color.parseColor("#757575"));
                time.setTypeface(Typeface.DEFAULT);
                time.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));
                accuracy.setTextColor(Color.parseColor("#757575"));
                accuracy.setTypeface(Typeface.DEFAULT);
                accuracy.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));
            });

            attempt.setOnClickListener(v->{
                title.setText("Question Attempt");
                data.setText(attempted + "/" + MainConstant.Exam_Question);
                recyclerView.setAdapter(attemptedAdapter);

                marks.setTextColor(Color.parseColor("#757575"));
                marks.setTypeface(Typeface.DEFAULT);
                marks.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));
                attempt.setTextColor(Color.parseColor("#FFFFFF"));
                attempt.setTypeface(Typeface.DEFAULT_BOLD);
                attempt.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#028507")));
                time.setTextColor(Color.parseColor("#757575"));
                time.setTypeface(Typeface.DEFAULT);
                time.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));
                accuracy.setTextColor(Color.parseColor("#757575"));
                accuracy.setTypeface(Typeface.DEFAULT);
                accuracy.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));
            });

            time.setOnClickListener(v->{
                // Splits timeTaken into two zero-padded parts. For example, 125 gives "02:05". The
                // first part is not wrapped at 60, so 3725 gives "62:05".
                String timeText = String.format(Locale.getDefault(), "%02d:%02d", timeTaken / 60,
                        timeTaken % 60);

                title.setText("Time Taken");
                data.setText(timeText + "/" + MainConstant.Exam_Duration + " min");
                recyclerView.setAdapter(timeAdapter);

                marks.setTextColor(Color.parseColor("#757575"));
                marks.setTypeface(Typeface.DEFAULT);
                marks.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));
                attempt.setTextColor(Color.parseColor("#757575"));
                attempt.setTypeface(Typeface.DEFAULT);
                attempt.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));
                time.setTextColor(Color.parseColor("#FFFFFF"));
                time.setTypeface(Typeface.DEFAULT_BOLD);
                time.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#028507")));
                accuracy.setTextColor(Color.parseColor("#757575"));
                accuracy.setTypeface(Typeface.DEFAULT);
                accuracy.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));
            });

            accuracy.setOnClickListener(v->{
                title.setText("Accuracy");
                // With no attempts, the division is skipped and "100%" is shown instead of
                // dividing by zero.
                if (attempted > 0) {
                    // The product correct * 100 is an int and is cast to float before the
                    // division, so the fraction is kept. For example, 7 correct of 9 attempted
                    // gives 700f / 9 = 77.77778, shown as "77.77778%".
                    data.setText(((float) (correct * 100) / attempted) + "%");
                } else {
                    data.setText("100%");
                }
                recyclerView.setAdapter(accuracyAdapter);

                marks.setTextColor(Color.parseColor("#757575"));
                marks.setTypeface(Typeface.DEFAULT);
                marks.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));
                attempt.setTextColor(Color.parseColor("#757575"));
                attempt.setTypeface(Typeface.DEFAULT);
                attempt.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));
                time.setTextColor(Color.parseColor("#757575"));
                time.setTypeface(Typeface.DEFAULT);
                time.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));
                accuracy.setTextColor(Color.parseColor("#FFFFFF"));
                accuracy.setTypeface(Typeface.DEFAULT_BOLD);
                accuracy.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#028507")));
            });
        }
    }

    /**
     * Fills the headline figures: rank, marks, percentile, accuracy, attempts, and best and
     * average score. Local counts come from the database and the rest from the activity's myReport
     * JSON.
     */
    private class settingQuickSummary extends AsyncTask<Void, Void, String> {

        private final View view;
        private int correct, attempted;
        private double obtainedMarks;

        public settingQuickSummary(View view) {
            this.view = view;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Only the three local figures need the database. The JSON values are read later on
            // the main thread.
            MasterDatabase database = new MasterDatabase(getActivity());
            correct = database.getCorrectQuestion();
            attempted = database.countAttempted();
            obtainedMarks = database.getObtainedMarks();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            TextView rank, totalStudent, marks, myMarks, percentile, accuracy, attempt, question, bestScore, averageScore;

            rank = view.findViewById(R.id.rank);
            totalStudent = view.findViewById(R.id.totalStudent);
            marks = view.findViewById(R.id.marks);
            myMarks = view.findViewById(R.id.myMarks);
            percentile = view.findViewById(R.id.percentile);
            accuracy = view.findViewById(R.id.accuracy);
            attempt = view.findViewById(R.id.attempted);
            question = view.findViewById(R.id.question);
            bestScore = view.findViewById(R.id.bestScore);
            averageScore = view.findViewById(R.id.averageScore);

            // myReport must already be set on the activity; it is read as is and never fetched
            // here.
            JSONObject myReport = ((TestResultActivity) getActivity()).myReport;

            // All the setText calls share one try. The first missing key stops the rest. For
            // example, with no "PERCENTILE", the attempted, question, best score, average score
            // and accuracy fields are left unset.
            try {
                rank.setText(myReport.getString("MY_RANK"));
                totalStudent.setText("/" + myReport.getString("TOTAL_STUDENT"));
                myMarks.setText(String.valueOf(obtainedMarks));
                marks.setText("/" + MainConstant.Exam_Marks);
                percentile.setText(myReport.getString("PERCENTILE"));
                attempt.setText(String.valueOf(attempted));
                question.setText("/" + MainConstant.Exam_Question);
                bestScore.setText(myReport.getString("BEST_SCORE"));
                averageScore.setText(myReport.getString("AVERAGE_SCORE"));

                if (attempted > 0) {
                    // Integer division drops the fraction: 7 correct of 9 attempted gives 700 / 9
                    // = 77, not 78. This differs from the sectional accuracy text, which keeps
                    // decimals.
                    accuracy.setText(String.valueOf(correct * 100 / attempted));
                } else {
                    // No attempts shows 100 rather than dividing by zero.
                    accuracy.setText("100");
                }
            }catch (JSONException e) {
                Log.e("TESTANGLE", Objects.requireNonNull(e.getMessage()));
            }
        }
    }

    /**
     * Puts all six comparison buttons into the unselected style. Each chart listener calls this
     * first and only then restyles the pressed button. Because the pressed button is one of the
     * six, reversing that order would leave nothing looking selected.
     */
    private void graphButtonColorSettings(TextView accuracy, TextView attempt, TextView correct, TextView incorrect, TextView score, TextView time) {
        accuracy.setTextColor(Color.parseColor("#757575"));
        accuracy.setTypeface(Typeface.DEFAULT);
        accuracy.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));

        attempt.setTextColor(Color.parseColor("#757575"));
        attempt.setTypeface(Typeface.DEFAULT);
        attempt.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));

        correct.setTextColor(Color.parseColor("#757575"));
        correct.setTypeface(Typeface.DEFAULT);
        correct.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));

        incorrect.setTextColor(Color.parseColor("#757575"));
        incorrect.setTypeface(Typeface.DEFAULT);
        incorrect.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));

        score.setTextColor(Color.parseColor("#757575"));
        score.setTypeface(Typeface.DEFAULT);
        score.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));

        time.setTextColor(Color.parseColor("#757575"));
        time.setTypeface(Typeface.DEFAULT);
        time.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));
    }

    /**
     * Picks chapters by the share of their questions answered correctly and shows them in a list.
     * The mode argument is "WEAK", "AVERAGE", "STRONG" or anything else for automatic choice. When
     * the list is not empty, it also wires the three group buttons, each of which starts a new
     * instance of this task.
     */
    private class settingChapters extends AsyncTask<String, Void, List<ResultChapterQuestion>> {

        private final View view;
        /**
         * Changed only in automatic mode, to the group that was picked, so that onPostExecute can
         * highlight the matching button. In an explicit mode it stays "DEFAULT".
         */
        private String defaultChapters = "DEFAULT";

        public settingChapters(View view) {
            this.view = view;
        }

        @Override
        protected List<ResultChapterQuestion> doInBackground(String... chapters) {
            // Fetches every chapter's counts once. The switch below then filters this list and
            // runs one more query per chapter it keeps.
            MasterDatabase database = new MasterDatabase(getActivity());
            List<ResultChapterQuestion> resultChapterQuestions = new ArrayList<>();
            List<ResultChapter> resultChapters = database.getResultChapters();
            float correctPercent;

            // chapters[0] must not be null, since a switch on a null String throws a
            // NullPointerException.
            switch (chapters[0]) {
                case "WEAK":
                    for (int i = 0; i < resultChapters.size(); i++) {
                        ResultChapter resultChapter = resultChapters.get(i);
                        // The 100.0F makes this a float division. For example, 3 correct of 10
                        // gives 30.0, which is under 40, so the chapter counts as weak.
                        correctPercent = resultChapter.getCorrect() * 100.0F / resultChapter.getQuestion();
                        if (correctPercent < 40) {
                            ResultChapterQuestion resultChapterQuestion = new ResultChapterQuestion();
                            resultChapterQuestion.setChapterName(resultChapter.getChapter());
                            resultChapterQuestion.setCorrectPercent(correctPercent);
                            // Each kept chapter carries its own question list, fetched with one
                            // query per chapter.
                            resultChapterQuestion.setQuestionStatsTables(database.getQuestionsByChapter(resultChapter.getChapter()));
                            resultChapterQuestions.add(resultChapterQuestion);
                        }
                    }
                    break;
                case "AVERAGE":
                    for (int i = 0; i < resultChapters.size(); i++) {
                        ResultChapter resultChapter = resultChapters.get(i);
                        correctPercent = resultChapter.getCorrect() * 100.0F / resultChapter.getQuestion();
                        // The average band is 40 up to but not including 75. So 4 of 10 (40.0) is
                        // average, while 15 of 20 (75.0) falls to strong.
                        if (correctPercent < 75 && correctPercent >= 40) {
                            ResultChapterQuestion resultChapterQuestion = new ResultChapterQuestion();
                            resultChapterQuestion.setChapterName(resultChapter.getChapter());
                            resultChapterQuestion.setCorrectPercent(correctPercent);
                            resultChapterQuestion.setQuestionStatsTables(database.getQuestionsByChapter(resultChapter.getChapter()));
                            resultChapterQuestions.add(resultChapterQuestion);
                        }
                    }
                    break;
                case "STRONG":
                    for (int i = 0; i < resultChapters.size(); i++) {
                        ResultChapter resultChapter = resultChapters.get(i);
                        correctPercent = resultChapter.getCorrect() * 100.0F / resultChapter.getQuestion();
                        // Strong starts at exactly 75, the boundary the average band leaves out.
                        if (correctPercent >= 75) {
                            ResultChapterQuestion resultChapterQuestion = new ResultChapterQuestion();
                            resultChapterQuestion.setChapterName(resultChapter.getChapter());
                            resultChapterQuestion.setCorrectPercent(correctPercent);
                            resultChapterQuestion.setQuestionStatsTables(database.getQuestionsByChapter(resultChapter.getChapter()));
                            resultChapterQuestions.add(resultChapterQuestion);
                        }
                    }
                    break;
                // Tries the weak, average and strong bands in that order and keeps the first that
                // yields any chapter, recording its name. For example, if every chapter scores 75
                // or more, the first two passes find nothing and the strong list is shown with
                // defaultChapters set to "STRONG". With no chapters at all, the list stays empty
                // and defaultChapters stays "DEFAULT".
                default:
                    if (resultChapterQuestions.size() == 0) {
                        for (int i = 0; i < resultChapters.size(); i++) {
                            ResultChapter resultChapter = resultChapters.get(i);
                            correctPercent = resultChapter.getCorrect() * 100.0F / resultChapter.getQuestion();
                            if (correctPercent < 40) {
                                ResultChapterQuestion resultChapterQuestion = new ResultChapterQuestion();
                                resultChapterQuestion.setChapterName(resultChapter.getChapter());
                                resultChapterQuestion.setCorrectPercent(correctPercent);
                                resultChapterQuestion.setQuestionStatsTables(database.getQuestionsByChapter(resultChapter.getChapter()));
                                resultChapterQuestions.add(resultChapterQuestion);
                            }
                        }
                        if (resultChapterQuestions.size() != 0) {
                            defaultChapters = "WEAK";
                        }
                    }

                    // Reached only if the weak pass found nothing.
                    if (resultChapterQuestions.size() == 0) {
                        for (int i = 0; i < resultChapters.size(); i++) {
                            ResultChapter resultChapter = resultChapters.get(i);
                            correctPercent = resultChapter.getCorrect() * 100.0F / resultChapter.getQuestion();
                            if (correctPercent >= 40 && correctPercent < 75) {
                                ResultChapterQuestion resultChapterQuestion = new ResultChapterQuestion();
                                resultChapterQuestion.setChapterName(resultChapter.getChapter());
                                resultChapterQuestion.setCorrectPercent(correctPercent);
                                resultChapterQuestion.setQuestionStatsTables(database.getQuestionsByChapter(resultChapter.getChapter()));
                                resultChapterQuestions.add(resultChapterQuestion);
                            }
                        }
                        if (resultChapterQuestions.size() != 0) {
                            defaultChapters = "AVERAGE";
                        }
                    }

                    // Reached only if neither of the earlier passes found anything.
                    if (resultChapterQuestions.size() == 0) {
                        for (int i = 0; i < resultChapters.size(); i++) {
                            ResultChapter resultChapter = resultChapters.get(i);
                            correctPercent = resultChapter.getCorrect() * 100.0F / resultChapter.getQuestion();
                            if (correctPercent >= 75) {
                                ResultChapterQuestion resultChapterQuestion = new ResultChapterQuestion();
                                resultChapterQuestion.setChapterName(resultChapter.getChapter());
                                resultChapterQuestion.setCorrectPercent(correctPercent);
                                resultChapterQuestion.setQuestionStatsTables(database.getQuestionsByChapter(resultChapter.getChapter()));
                                resultChapterQuestions.add(resultChapterQuestion);
                            }
                        }
                        if (resultChapterQuestions.size() != 0) {
                            defaultChapters = "STRONG";
                        }
                    }
                    break;
            }
            return resultChapterQuestions;
        }

        @Override
        protected void onPostExecute(List<ResultChapterQuestion> resultChapterQuestions) {
            super.onPostExecute(resultChapterQuestions);
            RecyclerView recyclerView = view.findViewById(R.id.rv_chapter);
            TextView strong = view.findViewById(R.id.chapter_strong);
            TextView average = view.findViewById(R.id.chapter_average);
            TextView weak = view.findViewById(R.id.chapter_weak);
            TextView status = view.findViewById(R.id.chapter_status);
            // The adapter gets the activity's support FragmentManager and the activity itself, so
            // this runs only while the fragment is attached.
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            TestResultChapterAdapter adapter = new TestResultChapterAdapter(resultChapterQuestions, getActivity(), fragmentManager);

            // Listeners are set only in this branch. If the very first load returns no chapters,
            // the group buttons get no listener. Listeners set by an earlier run stay on the same
            // buttons, so they keep working after a later press yields an empty group.
            if (adapter.getItemCount() > 0) {
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);

                // Only automatic mode leaves a group name here. An explicit load keeps "DEFAULT"
                // and falls through to the no-op case, because the button press has already styled
                // the buttons.
                switch (defaultChapters) {
                    case "STRONG":
                        strong.setTextColor(Color.parseColor("#FFFFFF"));
                        strong.setTypeface(Typeface.DEFAULT_BOLD);
                        strong.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#028507")));
                        break;
                    case "WEAK":
                        weak.setTextColor(Color.parseColor("#FFFFFF"));
                        weak.setTypeface(Typeface.DEFAULT_BOLD);
                        weak.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#028507")));
                        break;
                    case "AVERAGE":
                        average.setTextColor(Color.parseColor("#FFFFFF"));
                        average.setTypeface(Typeface.DEFAULT_BOLD);
                        average.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#028507")));
                        break;
                    default:
                        break;
                }

                //Listener of Strong button
                strong.setOnClickListener(v -> {
                    // Each click starts a fresh task in place of the one still loading, and its
                    // onPostExecute re-attaches these same listeners.
                    chaptersTask.cancel(false);
                    chaptersTask = new settingChapters(view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "STRONG");
                    // Set before the new load returns, so that if that load comes back empty, the
                    // status line that becomes visible names the group that was pressed.
                    status.setText("There is no strong chapter's to show");

                    strong.setTextColor(Color.parseColor("#FFFFFF"));
                    strong.setTypeface(Typeface.DEFAULT_BOLD);
                    strong.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#028507")));
                    average.setTextColor(Color.parseColor("#757575"));
                    average.setTypeface(Typeface.DEFAULT);
                    average.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));
                    weak.setTextColor(Color.parseColor("#757575"));
                    weak.setTypeface(Typeface.DEFAULT);
                    weak.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));
                });

                //Listener of Average button
                average.setOnClickListener(v -> {
                    // Same pattern as the strong button: drop the pending load, start one for the
                    // average band, and restyle the three buttons.
                    chaptersTask.cancel(false);
                    chaptersTask = new settingChapters(view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "AVERAGE");
                    status.setText("There is no average chapter's to show");

                    strong.setTextColor(Color.parseColor("#757575"));
                    strong.setTypeface(Typeface.DEFAULT);
                    strong.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));
                    average.setTextColor(Color.parseColor("#FFFFFF"));
                    average.setTypeface(Typeface.DEFAULT_BOLD);
                    average.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#028507")));
                    weak.setTextColor(Color.parseColor("#757575"));
                    weak.setTypeface(Typeface.DEFAULT);
                    weak.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));
                });

                //Listener of weak button
                weak.setOnClickListener(v -> {
                    // Same pattern for the weak band.
                    chaptersTask.cancel(false);
                    chaptersTask = new settingChapters(view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "WEAK");
                    status.setText("There is no weak chapter's to show");

                    strong.setTextColor(Color.parseColor("#757575"));
                    strong.setTypeface(Typeface.DEFAULT);
                    strong.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));
                    average.setTextColor(Color.parseColor("#757575"));
                    average.setTypeface(Typeface.DEFAULT);
                    average.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D0D0D0")));
                    weak.setTextColor(Color.parseColor("#FFFFFF"));
                    weak.setTypeface(Typeface.DEFAULT_BOLD);
                    weak.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#028507")));
                });

            } else {
                // The status view keeps its last text. On the automatic load that is the text the
                // view already has; after a button press it is that group's message.
                recyclerView.setVisibility(View.GONE);
                status.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets up the rank-vs-marks slider. The slider starts at the user's own rank, and dragging it
     * shows the rank and marks of the chosen entry from the activity's rankVsMarks array.
     */
    private class setRankVsMarks extends AsyncTask<Void, Void, String> {

        private final View view;
        private JSONArray rankVsMarks;
        private double obtainedMarks;

        public setRankVsMarks(View view) {
            this.view = view;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The activity field must be non-null, since length() is called on it. A non-empty
            // array is treated as already loaded.
            rankVsMarks = ((TestResultActivity) getActivity()).rankVsMarks;
            MasterDatabase masterDatabase = new MasterDatabase(getActivity());
            // Marks come from the local database, matching what the summary sections show, not
            // from the server's array.
            obtainedMarks = masterDatabase.getObtainedMarks();

            if(rankVsMarks.length() > 0) {
                return "Success";
            } else {

                try {
                    // JsonUtils.getJSONString is called on this worker thread. The request is
                    // keyed by MainConstant.Package_Id and Exam_Id.
                    String jsonString = JsonUtils.getJSONString("https://api.results-portal.example/Results/rankVsMarks/" + MainConstant.Package_Id + "/" + MainConstant.Exam_Id);
                    JSONObject object = new JSONObject(jsonString);
                    // A network, parse or missing-key failure lands in the catch and makes the
                    // task return null, which hides the section. The activity field then stays
                    // empty, so the next time this view is created a new fetch is tried.
                    rankVsMarks = object.getJSONArray("RANK_VS_MARKS");

                    ((TestResultActivity) getActivity()).rankVsMarks = rankVsMarks;
                    return "Success";
                } catch (Exception e) {
                    Log.e("TESTANGLE", "LeaderBoard Data : " + e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            LinearLayout layout = view.findViewById(R.id.layout_marks_vs_rank);

            // Any result other than "Success" hides the whole section.
            if (s != null && s.equals("Success")) {
                try {
                    IndicatorSeekBar bar = view.findViewById(R.id.indicator_seekBar);
                    TextView indicator_rank = view.findViewById(R.id.indicator_rank);
                    TextView indicator_marks = view.findViewById(R.id.indicator_marks);

                    JSONObject myReport = ((TestResultActivity) getActivity()).myReport;
                    // Before any dragging, the indicator shows the user's own rank and local
                    // marks.
                    indicator_rank.setText(myReport.getString("MY_RANK"));
                    indicator_marks.setText(obtainedMarks + "/" + MainConstant.Exam_Marks);
                    // Max equals the entry count, which keeps length - progress inside the array
                    // for every progress from 1 up to the max. It is set first, as setProgress
                    // clamps to the current max.
                    bar.setMax(rankVsMarks.length());
                    for (int i = 0; i < rankVsMarks.length(); i++) {
                        // Ranks are compared as strings. For example, with 50 entries and a match
                        // at index 4, progress becomes 50 - 4 = 46, which the seek listener maps
                        // back to index 4. With no match, the progress is left unchanged.
                        if (myReport.getString("MY_RANK").equals(rankVsMarks.getJSONObject(i).getString("RANK"))) {
                            bar.setProgress(rankVsMarks.length() - i);
                            break;
                        }
                    }
                    bar.setOnSeekChangeListener(new OnSeekChangeListener() {
                        @Override
                        public void onSeeking(SeekParams seekParams) {
                            try {
                                // Progress p reads entry length - p, so higher progress moves
                                // toward the start of the array. With 50 entries, progress 50
                                // shows entry 0 and progress 1 shows entry 49.
                                JSONObject jsonObject = rankVsMarks.getJSONObject(rankVsMarks.length() - seekParams.progress);
                                indicator_rank.setText(jsonObject.getString("RANK"));
                                indicator_marks.setText(jsonObject.getString("MARKS") + "/" + MainConstant.Exam_Marks);
                            } catch (Exception e) {
                                Log.e("TESTANGLE", Objects.requireNonNull(e.getMessage()));
                            }
                        }

                        // The touch callbacks are required by OnSeekChangeListener. Only onSeeking
                        // updates the display.
                        @Override
                        public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

                        }
                    });

                    // Reached only when setup finished without throwing. An exception above skips
                    // this line.
                    layout.setVisibility(View.VISIBLE);
                }catch (Exception e) {
                    Log.e("TESTANGLE", Objects.requireNonNull(e.getMessage()));
                }
            }else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws a three-bar chart comparing the user with the topper and the average on one of six
     * measures. Six buttons switch the measure, and the comparison data is taken from the
     * activity's cache or fetched once.
     */
    private class setBarChart extends AsyncTask<Void, Void, String> {

        private final View view;
        private JSONObject compareToppers;

        public setBarChart(View view) {
            this.view = view;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // JSONObject.length() counts keys, so any non-empty object is taken as already loaded.
            compareToppers = ((TestResultActivity) Objects.requireNonNull(getActivity())).compareToppers;
            if(compareToppers.length() > 0){
                return "Success";
            }
            else {
                try {
                    String jsonString = JsonUtils.getJSONString("https://api.results-portal.example/Results/compareWithTopper/" + MainConstant.Package_Id + "/" + MainConstant.Exam_Id);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // As with rank-vs-marks, a failure returns null and hides the section, and the
                    // activity field stays empty so a later view creation tries again.
                    compareToppers = jsonObject.getJSONObject("COMPARE_WITH_TOPPER");

                    ((TestResultActivity) getActivity()).compareToppers = compareToppers;
                    return "Success";
                }catch (Exception e) {
                    Log.e("TESTANGLE", "LeaderBoard Data : " + e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            LinearLayout layout = view.findViewById(R.id.layout_compare);
            if(s != null && s.equals("Success")) {
                layout.setVisibility(View.VISIBLE);

                BarChart barChart      = view.findViewById(R.id.barChart);
                TextView score         = view.findViewById(R.id.graph_score);
                TextView accuracy      = view.findViewById(R.id.graph_accuracy);
                TextView attempt       = view.findViewById(R.id.graph_attempt);
                TextView correct       = view.findViewById(R.id.graph_correct);
                TextView incorrect     = view.findViewById(R.id.graph_incorrect);
                TextView time          = view.findViewById(R.id.graph_time);

                // IndexAxisValueFormatter maps each x value to this array by index. The bars sit
                // at x = 1, 2 and 3 ("You", "Topper", "Average"), and the blank labels at 0 and 4
                // pad the axis on either side.
                String[] labels = {"", "You", "Topper", "Average", ""};
                List<BarEntry> scoreEntries        = new ArrayList<>();
                List<BarEntry> accuracyEntries     = new ArrayList<>();
                List<BarEntry> attemptEntries      = new ArrayList<>();
                List<BarEntry> correctEntries      = new ArrayList<>();
                List<BarEntry> incorrectEntries    = new ArrayList<>();
                List<BarEntry> timeTakenEntries    = new ArrayList<>();

                // The chart is fixed: no zoom, scaling, shadow or legend, and only a left axis.
                barChart.setDescription(null);
                barChart.setPinchZoom(false);
                barChart.setScaleEnabled(false);
                barChart.setDrawBarShadow(false);
                barChart.setDrawGridBackground(false);
                barChart.getLegend().setEnabled(false);
                barChart.getAxisRight().setEnabled(false);
                barChart.getXAxis().setDrawGridLines(false);
                barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
                barChart.getAxisLeft().setValueFormatter(new LargeValueFormatter());
                barChart.getAxisLeft().setDrawGridLines(true);
                // Leaves 35 percent of headroom above the tallest bar for value labels. The zero
                // minimum keeps each bar's base at 0.
                barChart.getAxisLeft().setSpaceTop(35f);
                barChart.getAxisLeft().setAxisMinimum(0f);


                // One try covers all six lists, so a missing key stops the filling partway. For
                // example, without "ATTEMPT", the score and accuracy lists are complete but the
                // attempt list and every later list stay empty, and their buttons draw an empty
                // chart.
                try {
                    // Each measure is read as a double and narrowed to float, because BarEntry
                    // takes float values. The "MY", "TOPPER" and "AVERAGE" keys go to x = 1, 2 and
                    // 3.
                    scoreEntries.add(new BarEntry(1f, (float) compareToppers.getJSONObject("OBTAINED_MARKS").getDouble("MY")));
                    scoreEntries.add(new BarEntry(2f, (float) compareToppers.getJSONObject("OBTAINED_MARKS").getDouble("TOPPER")));
                    scoreEntries.add(new BarEntry(3f, (float) compareToppers.getJSONObject("OBTAINED_MARKS").getDouble("AVERAGE")));

                    accuracyEntries.add(new BarEntry(1f, (float) compareToppers.getJSONObject("ACCURACY").getDouble("MY")));
                    accuracyEntries.add(new BarEntry(2f, (float) compareToppers.getJSONObject("ACCURACY").getDouble("TOPPER")));
                    accuracyEntries.add(new BarEntry(3f, (float) compareToppers.getJSONObject("ACCURACY").getDouble("AVERAGE")));

                    attemptEntries.add(new BarEntry(1f, (float) compareToppers.getJSONObject("ATTEMPT").getDouble("MY")));
                    attemptEntries.add(new BarEntry(2f, (float) compareToppers.getJSONObject("ATTEMPT").getDouble("TOPPER")));
                    attemptEntries.add(new BarEntry(3f, (float) compareToppers.getJSONObject("ATTEMPT").getDouble("AVERAGE")));

                    correctEntries.add(new BarEntry(1f, (float) compareToppers.getJSONObject("CORRECT").getDouble("MY")));
                    correctEntries.add(new BarEntry(2f, (float) compareToppers.getJSONObject("CORRECT").getDouble("TOPPER")));
                    correctEntries.add(new BarEntry(3f, (float) compareToppers.getJSONObject("CORRECT").getDouble("AVERAGE")));

                    incorrectEntries.add(new BarEntry(1f, (float) compareToppers.getJSONObject("INCORRECT").getDouble("MY")));
                    incorrectEntries.add(new BarEntry(2f, (float) compareToppers.getJSONObject("INCORRECT").getDouble("TOPPER")));
                    incorrectEntries.add(new BarEntry(3f, (float) compareToppers.getJSONObject("INCORRECT").getDouble("AVERAGE")));

                    timeTakenEntries.add(new BarEntry(1f, (float) compareToppers.getJSONObject("TIME_TAKEN").getDouble("MY")));
                    timeTakenEntries.add(new BarEntry(2f, (float) compareToppers.getJSONObject("TIME_TAKEN").getDouble("TOPPER")));
                    timeTakenEntries.add(new BarEntry(3f, (float) compareToppers.getJSONObject("TIME_TAKEN").getDouble("AVERAGE")));

                }catch (JSONException e) {
                    Log.e("TESTANGLE", Objects.requireNonNull(e.getMessage()));
                }

                // The chart starts on score, in the same tint the score button uses when selected.
                // The "A" label is never seen because the legend is disabled.
                BarDataSet barDataSet = new BarDataSet(scoreEntries, "A");
                barDataSet.setColor(Color.parseColor("#9B2FAE"));

                BarData barData = new BarData(barDataSet);
                barData.setValueFormatter(new LargeValueFormatter());
                barChart.setData(barData);
                // getBarData() returns the data just passed to setData, so the width and highlight
                // settings must follow that call.
                barChart.getBarData().setBarWidth(0.4f);
                barChart.getBarData().setHighlightEnabled(false);
                // invalidate() makes the chart redraw with the new data.
                barChart.invalidate();

                //Score clickListener function
                score.setOnClickListener(view1 -> {
                    //Reset all buttons to the unselected color
                    graphButtonColorSettings(accuracy, attempt, correct, incorrect, score, time);
                    // The clicked view is the button itself, so casting it lets one styling block
                    // serve the button that was pressed.
                    TextView clickedButton = (TextView) view1;
                    clickedButton.setTypeface(Typeface.DEFAULT_BOLD);
                    clickedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    clickedButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#9B2FAE")));

                    // Each press wraps the entry list built once above in a new data set. Repeated
                    // presses rebuild the chart from the same values.
                    BarDataSet barDataSet1 = new BarDataSet(scoreEntries, "A");
                    barDataSet1.setColor(Color.parseColor("#9B2FAE"));

                    BarData barData1 = new BarData(barDataSet1);
                    barData1.setValueFormatter(new LargeValueFormatter());
                    barChart.setData(barData1);
                    barChart.getBarData().setBarWidth(0.4f);
                    barChart.getBarData().setHighlightEnabled(false);
                    barChart.invalidate();

                });


                //Accuracy clickListener function
                accuracy.setOnClickListener(view1 -> {
                    //Reset all buttons to the unselected color
                    graphButtonColorSettings(accuracy, attempt, correct, incorrect, score, time);
                    // Accuracy uses the same selected tint as the correct button.
                    TextView clickedButton = (TextView) view1;
                    clickedButton.setTypeface(Typeface.DEFAULT_BOLD);
                    clickedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    clickedButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#028507")));

                    BarDataSet barDataSet1 = new BarDataSet(accuracyEntries, "A");
                    barDataSet1.setColor(Color.parseColor("#028507"));

                    BarData barData1 = new BarData(barDataSet1);
                    barData1.setValueFormatter(new LargeValueFormatter());
                    barChart.setData(barData1);
                    barChart.getBarData().setBarWidth(0.4f);
                    barChart.getBarData().setHighlightEnabled(false);
                    barChart.invalidate();
                });


                //Attempt clickListener function
                attempt.setOnClickListener(view1 -> {
                    //Reset all buttons to the unselected color
                    graphButtonColorSettings(accuracy, attempt, correct, incorrect, score, time);
                    // The attempt measure gets its own tint, used for both the button and the
                    // bars.
                    TextView clickedButton = (TextView) view1;
                    clickedButton.setTypeface(Typeface.DEFAULT_BOLD);
                    clickedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    clickedButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#0AC7DF")));

                    BarDataSet barDataSet1 = new BarDataSet(attemptEntries, "A");
                    barDataSet1.setColor(Color.parseColor("#0AC7DF"));

                    BarData barData1 = new BarData(barDataSet1);
                    barData1.setValueFormatter(new LargeValueFormatter());
                    barChart.setData(barData1);
                    barChart.getBarData().setBarWidth(0.4f);
                    barChart.getBarData().setHighlightEnabled(false);
                    barChart.invalidate();
                });


                //Correct clickListener function
                correct.setOnClickListener(view1 -> {
                    //Reset all buttons to the unselected color
                    graphButtonColorSettings(accuracy, attempt, correct, incorrect, score, time);
                    // Same tint as accuracy, with the correct counts as data.
                    TextView clickedButton = (TextView) view1;
                    clickedButton.setTypeface(Typeface.DEFAULT_BOLD);
                    clickedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    clickedButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#028507")));

                    BarDataSet barDataSet1 = new BarDataSet(correctEntries, "A");
                    barDataSet1.setColor(Color.parseColor("#028507"));

                    BarData barData1 = new BarData(barDataSet1);
                    barData1.setValueFormatter(new LargeValueFormatter());
                    barChart.setData(barData1);
                    barChart.getBarData().setBarWidth(0.4f);
                    barChart.getBarData().setHighlightEnabled(false);
                    barChart.invalidate();
                });


                //Incorrect clickListener function
                incorrect.setOnClickListener(view1 -> {
                    //Reset all buttons to the unselected color
                    graphButtonColorSettings(accuracy, attempt, correct, incorrect, score, time);
                    // The incorrect counts get their own tint for both the button and the bars.
                    TextView clickedButton = (TextView) view1;
                    clickedButton.setTypeface(Typeface.DEFAULT_BOLD);
                    clickedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    clickedButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#F44336")));

                    BarDataSet barDataSet1 = new BarDataSet(incorrectEntries, "A");
                    barDataSet1.setColor(Color.parseColor("#F44336"));

                    BarData barData1 = new BarData(barDataSet1);
                    barData1.setValueFormatter(new LargeValueFormatter());
                    barChart.setData(barData1);
                    barChart.getBarData().setBarWidth(0.4f);
                    barChart.getBarData().setHighlightEnabled(false);
                    barChart.invalidate();
                });


                //Time taken clickListener function
                time.setOnClickListener(view1 -> {
                    //Reset all buttons to the unselected color
                    graphButtonColorSettings(accuracy, attempt, correct, incorrect, score, time);
                    // The time-taken values are plotted as stored in the JSON, with no conversion
                    // to minutes.
                    TextView clickedButton = (TextView) view1;
                    clickedButton.setTypeface(Typeface.DEFAULT_BOLD);
                    clickedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    clickedButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#F6BF1B")));

                    BarDataSet barDataSet1 = new BarDataSet(timeTakenEntries, "A");
                    barDataSet1.setColor(Color.parseColor("#F6BF1B"));

                    BarData barData1 = new BarData(barDataSet1);
                    barData1.setValueFormatter(new LargeValueFormatter());
                    barChart.setData(barData1);
                    barChart.getBarData().setBarWidth(0.4f);
                    barChart.getBarData().setHighlightEnabled(false);
                    barChart.invalidate();
                });
            }else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the activity's leaderBoard array from the server when it is empty. Nothing in this
     * fragment draws it.
     */
    private class getLeaderBoard extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // The fetch runs only while the cached array is empty, and the array must be non-null.
            // On failure it stays empty, so each new view creation tries again.
            if (((TestResultActivity) Objects.requireNonNull(getActivity())).leaderBoard.length() == 0) {
                try {
                    String jsonString = JsonUtils.getJSONString("https://api.results-portal.example/Results/leaderBoard/" + MainConstant.Package_Id + "/" + MainConstant.Exam_Id);
                    // The parsed "LEADERBOARD" array is stored straight onto the activity, where a
                    // later run's length check sees it and skips the network.
                    JSONObject object = new JSONObject(jsonString);
                    ((TestResultActivity) getActivity()).leaderBoard = object.getJSONArray("LEADERBOARD");

                } catch (Exception e) {
                    Log.e("TESTANGLE", "LeaderBoard Data : " + e.getMessage());
                }
            }
            return null;
        }
    }

}
