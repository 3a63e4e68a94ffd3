/*
 * Robolectric tests of the exam result screen. Each test either takes and submits exam 101 through
 * the exam screen (submit101) or opens the already submitted exam 103 from the series' Completed
 * tab (open103), and then waits in loaded until the analysis tab is filled before checking the
 * analysis, solutions and leaderboard tabs. The rule tests first edit rows of the fake server's
 * store, so the result is worked out from changed data. The loading tests hold background loads
 * with holdLoads while the user closes a dialog, leaves the screen or scrolls, then release them
 * and check that the screen still holds.
 */
package com.prileto.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.prileto.R;
import com.prileto.test.activity.TestExamsActivity;
import com.prileto.test.activity.TestResultActivity;
import com.prileto.test.activity.TestStartActivity;
import com.prileto.test.adaptor.TestResultTabAdaptor;
import com.prileto.test.fragment.TestStartFragment;
import com.prileto.util.MainConstant;
import com.warkiz.widget.IndicatorSeekBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Exam results (issue 10), as Riya (student 2). Exam 101 of series 13 (5 questions of 2 marks, -0.5
 * for a wrong answer, 10 min, English and Hindi) is taken and submitted: question 1 right, 2 wrong,
 * 3 left, 4 right, 5 left = 3.5 marks, against the seeded 10 and 3. Exam 103 (4 General Knowledge
 * questions, 5 min) is already submitted in the server's store: 3.5 marks against 8 and 1.5.
 */
public class ResultTest extends ExamTestBase {

    /**
     * Default_Language_Id is static, so it outlives a single test; setting it back to "1" after
     * every test keeps a language switched during one test from reaching the next.
     */
    @After
    public void englishAgain() {
        MainConstant.Default_Language_Id = "1";
    }

    // ---- getting to the result ----

    /** From the app's start: takes exam 101 as above (SECONDS on question 1), submits it, opens the result. */
    private TestResultActivity submit101(int seconds) throws Exception {
        // Every call starts again from the app's launch, so each test that uses it logs in and
        // navigates on its own.
        TestExamsActivity series = openBoughtSeries();
        tapExam(page(series, 0), "Police Constable Mock Test 1");
        TestStartActivity exam = (TestStartActivity) follow("the exam");
        answer(exam, 1, "Ranchi", 1);
        // Each pass moves the main looper's clock on by one second while question 1 is on screen,
        // so its timer ticks once per pass; submit101(150) gives question 1 150 s, more than the
        // 120 s share (10 min over 5 questions) that the overtime filter uses.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(40); // the tick's database work
            // An always-true wait serves as a flush step here, as in click, slide and the base's
            // tapExam.
            waitUntil("the tick", () -> true);
        }
        // Questions 3 and 5 are only passed with next and so stay unanswered, which leaves 1 and 4
        // right and 2 wrong: 2 + 2 - 0.5 = 3.5 marks.
        next(exam, 2);
        answer(exam, 2, "Ganga", 2);
        next(exam, 3);
        next(exam, 4);
        // The option "32" is the third option of question 4, so the saved option number must be 3.
        answer(exam, 4, "32", 3);
        next(exam, 5);
        // Submitting first shows a summary dialog; only its OK button, and then the confirm button
        // of the success dialog, start the result screen.
        exam.btn_submit.performClick();
        waitUntil("the summary", () -> dialog() != null && dialog().findViewById(R.id.btn_ok) != null);
        dialog().findViewById(R.id.btn_ok).performClick();
        waitUntil("submitted", () -> dialogShows("Submitted Successfully"));
        confirm(true);
        // follow hands back the activity just started, and loaded waits until its analysis tab is
        // filled in.
        return loaded((TestResultActivity) follow("the result"));
    }

    /**
     * The answer counts as done only when the database, read off the main thread through has,
     * holds option number `number` for question `no`, so the following next never leaves before
     * the save is stored.
     */
    private void answer(TestStartActivity exam, int no, String option, int number) {
        waitUntil("option " + option, () -> find(question(exam), option) != null);
        // The page writes the stored choice back in a task of its own once the options show; a
        // tap before that task ends is overwritten, as a user's tap that fast would be.
        waitForLoads("the stored choice written back");
        tap(question(exam), option);
        waitUntil("answer " + no + " saved", () -> has(() -> database().getSelectedOption(no) == number));
    }

    /**
     * The pager can keep neighbouring pages alive, so the wait looks for the page whose
     * question-number field reads `no` instead of trusting the click.
     */
    private void next(TestStartActivity exam, int no) {
        exam.btn_saveNext.performClick();
        waitUntil("question " + no, () -> question(exam) != null
                && String.valueOf(no).equals(text(question(exam), R.id.txt_quesNo)));
    }

    /**
     * Among the pager's TestStartFragment pages, picks the first resumed one whose question text
     * is filled; it returns null while none qualifies, which is why callers wait on it.
     */
    private static View question(TestStartActivity exam) {
        for (Fragment f : exam.getSupportFragmentManager().getFragments()) {
            if (f instanceof TestStartFragment && f.isResumed() && f.getView() != null
                    && text(f.getView(), R.id.txt_question).length() > 0) return f.getView();
        }
        return null;
    }

    /** From the app's start: exam 103's result, from the series' Completed tab. */
    private TestResultActivity open103() throws Exception {
        // tap103 leaves the activity to be picked up here, so the loading test can use tap103 and
        // wait for the result on its own.
        tap103();
        return loaded((TestResultActivity) follow("the result"));
    }

    private void tap103() throws Exception {
        TestExamsActivity series = openBoughtSeries();
        ((ViewPager) series.findViewById(R.id.myViewPager)).setCurrentItem(2);
        waitUntil("completed", () -> shows(page(series, 2), "Police Constable Mock Test 3"));
        tapExam(page(series, 2), "Police Constable Mock Test 3");
    }

    /**
     * The rank, the chapter rows and the two compare sections are waited on together because the
     * analysis tab fills them from separate loads; a check made earlier could read empty fields.
     */
    private TestResultActivity loaded(TestResultActivity result) {
        waitUntil("the analysis", () -> tab(result, 0) != null && text(tab(result, 0), R.id.rank).length() > 0
                && ((RecyclerView) tab(result, 0).findViewById(R.id.rv_chapter)).getChildCount() > 0
                && tab(result, 0).findViewById(R.id.layout_compare).getVisibility() == View.VISIBLE
                && tab(result, 0).findViewById(R.id.layout_marks_vs_rank).getVisibility() == View.VISIBLE);
        return result;
    }

    /**
     * Returns null while the pager has no adapter; otherwise it returns the fragment's view, which
     * can itself be null before the fragment has been created.
     */
    private static View tab(TestResultActivity result, int position) {
        ViewPager pager = result.findViewById(R.id.viewPager);
        if (pager.getAdapter() == null) return null;
        return ((TestResultTabAdaptor) pager.getAdapter()).getItem(position).getView();
    }

    /**
     * Selecting the page is not enough on its own: the wait lets the pager create the fragment and
     * its view before it is returned.
     */
    private View openTab(TestResultActivity result, int position) {
        ((ViewPager) result.findViewById(R.id.viewPager)).setCurrentItem(position);
        waitUntil("tab " + position, () -> tab(result, position) != null);
        return tab(result, position);
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        waitUntil("the click", () -> true);
    }

    /** The question dialog's page on screen. */
    private View dialogPage(TestResultActivity result, String no) {
        // A one-element array lets the lambda pass the page it finds out to the method, since a
        // lambda may capture only effectively final locals.
        View[] page = new View[1];
        waitUntil("the question dialog at " + no, () -> {
            // The question dialog is the fragment tagged "dialog" and holds one child fragment per
            // question; a page matches only when it is resumed, shows number `no` and has its
            // question text loaded, and the last match wins.
            DialogFragment d = (DialogFragment) result.getSupportFragmentManager().findFragmentByTag("dialog");
            if (d == null || d.getView() == null) return false;
            for (Fragment f : d.getChildFragmentManager().getFragments()) {
                if (f.isResumed() && f.getView() != null && no.equals(text(f.getView(), R.id.quesNo))
                        && text(f.getView(), R.id.txt_question).length() > 0) page[0] = f.getView();
            }
            return page[0] != null;
        });
        return page[0];
    }

    /** The fill colour of the option slot showing this text. */
    private static int slot(View page, String option) {
        // The text view of the option sits inside the slot that carries the fill, so the colour is
        // read from the parent; a slot without a background reads as transparent.
        View slot = (View) find(page, option).getParent();
        GradientDrawable background = (GradientDrawable) slot.getBackground();
        return background == null ? Color.TRANSPARENT : background.getColor().getDefaultColor();
    }

    /**
     * The first data set holds three bars in this order: the student, the topper and the average;
     * the 0.01 tolerance lets a rounded average such as 4.33 = (3.5 + 8 + 1.5) / 3 match.
     */
    private static void assertBars(BarChart chart, double my, double topper, double average) {
        BarDataSet bars = chart.getBarData().getDataSetByIndex(0);
        assertEquals(my, bars.getEntryForIndex(0).getY(), 0.01);
        assertEquals(topper, bars.getEntryForIndex(1).getY(), 0.01);
        assertEquals(average, bars.getEntryForIndex(2).getY(), 0.01);
    }

    /** Drags the slider from its start to this share of its width. */
    private void slide(IndicatorSeekBar bar, float share) {
        // A down at the left edge, a move to `share` of the width and an up there, each 10 ms
        // apart, make one drag; half the height keeps every touch inside the bar.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f, x = bar.getWidth() * share;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        waitUntil("the slide", () -> true);
    }

    /**
     * The answer rows of exam 103 carry IDs 23 to 26 for questions 1 to 4, hence 22 + no.
     */
    private JSONObject answerOf103(int no) throws Exception {
        return server.store.find("exam_answers", "ID", String.valueOf(22 + no));
    }

    // ---- the jobs ----

    @Test
    public void theResultShowsRankMarksPercentileAccuracyAndScores() throws Exception {
        // With seeded marks of 10, 3.5 and 3, the student ranks 2 of 3; accuracy is 2 right of 3
        // attempted, 66.67, shown as 66; the average is (10 + 3.5 + 3) / 3 = 5.5.
        View analysis = tab(submit101(0), 0);
        assertEquals("2", text(analysis, R.id.rank));
        assertEquals("/3", text(analysis, R.id.totalStudent));
        assertEquals("3.5", text(analysis, R.id.myMarks));
        assertEquals("/10", text(analysis, R.id.marks));
        assertEquals("66.67", text(analysis, R.id.percentile));
        assertEquals("66", text(analysis, R.id.accuracy));
        assertEquals("3", text(analysis, R.id.attempted));
        assertEquals("/5", text(analysis, R.id.question));
        assertEquals("10", text(analysis, R.id.bestScore));
        assertEquals("5.5", text(analysis, R.id.averageScore));
    }

    @Test
    public void sectionalSummaryAndChapterListsOpenTheirQuestions() throws Exception {
        // General Knowledge holds questions 1 to 3 (one right, one wrong, one left: 2 - 0.5 = 1.5
        // of 3 × 2 = 6.0) and Reasoning holds 4 and 5 (one right: 2.0); the summary buttons switch
        // both the total line and every section row.
        TestResultActivity result = submit101(0);
        View analysis = tab(result, 0);
        RecyclerView sections = analysis.findViewById(R.id.rv_sectional_summary);
        assertEquals("3.5/10", text(analysis, R.id.summery_data));
        assertEquals("1.5/", text(row(sections, "General Knowledge"), R.id.obtained_marks));
        assertEquals("6.0", text(row(sections, "General Knowledge"), R.id.full_marks));
        assertEquals("2.0/", text(row(sections, "Reasoning"), R.id.obtained_marks));
        click(analysis, R.id.summery_attempt);
        assertEquals("3/5", text(analysis, R.id.summery_data));
        assertEquals("2/", text(row(sections, "General Knowledge"), R.id.attempted_ques));
        assertEquals("3", text(row(sections, "General Knowledge"), R.id.total_ques));
        click(analysis, R.id.summery_time);
        assertTrue(text(analysis, R.id.summery_data).endsWith("/10 min"));
        assertEquals("5 min", text(row(sections, "Reasoning"), R.id.time_given));
        click(analysis, R.id.summery_accuracy);
        // The overall accuracy 2 / 3 is printed as a float without rounding, hence 66.666664%.
        assertEquals("66.666664%", text(analysis, R.id.summery_data));
        assertEquals("50 %", text(row(sections, "General Knowledge"), R.id.accuracy));
        assertEquals("100 %", text(row(sections, "Reasoning"), R.id.accuracy));

        RecyclerView chapters = analysis.findViewById(R.id.rv_chapter);
        // The first group listed holds the 0% chapters, Rivers (question 2, wrong) and
        // Classification (question 5, left); Series (question 4) is the one strong chapter, and
        // Jharkhand (1 right, 3 left) sits at 50%.
        assertEquals(2, chapters.getAdapter().getItemCount());
        assertEquals("0%", text(row(chapters, "Rivers"), R.id.txt_correct_percent));
        assertEquals("0%", text(row(chapters, "Classification"), R.id.txt_correct_percent));
        click(analysis, R.id.chapter_strong);
        waitUntil("strong chapters", () -> find(chapters, "Series") != null);
        assertEquals(1, chapters.getAdapter().getItemCount());
        click(analysis, R.id.chapter_average);
        waitUntil("average chapters", () -> find(chapters, "Jharkhand") != null);
        View jharkhand = row(chapters, "Jharkhand");
        assertEquals("50%", text(jharkhand, R.id.txt_correct_percent));
        // A chapter row lists its question numbers only once it is clicked; clicking number 3 then
        // opens the question dialog at question 3.
        assertNull(find(jharkhand, "3"));
        jharkhand.performClick();
        waitUntil("its questions", () -> find(jharkhand, "1") != null && find(jharkhand, "3") != null);
        find(jharkhand, "3").performClick();
        assertEquals("In which year was the state of Jharkhand formed?", text(dialogPage(result, "3"), R.id.txt_question));
    }

    @Test
    public void rankAgainstMarksAndCompareWithTheTopper() throws Exception {
        // Exam 103's scores are 8, 3.5 and 1.5, so the slider starts at rank 2; dragging near the
        // right end reaches rank 1 and dragging to 30% reaches rank 3.
        View analysis = tab(open103(), 0);
        IndicatorSeekBar slider = analysis.findViewById(R.id.indicator_seekBar);
        assertEquals("2", text(analysis, R.id.indicator_rank));
        assertEquals("3.5/8", text(analysis, R.id.indicator_marks));
        slide(slider, 0.95f);
        assertEquals("1", text(analysis, R.id.indicator_rank));
        assertEquals("8/8", text(analysis, R.id.indicator_marks));
        slide(slider, 0.3f);
        assertEquals("3", text(analysis, R.id.indicator_rank));
        assertEquals("1.5/8", text(analysis, R.id.indicator_marks));

        BarChart chart = analysis.findViewById(R.id.barChart);
        // Each button swaps the data of all three bars; for example, the average accuracy is
        // (66.67 + 100 + 50) / 3 = 72.22, and graph_score at the end brings back the first set.
        assertBars(chart, 3.5, 8, 4.33);
        click(analysis, R.id.graph_accuracy);
        assertBars(chart, 66.67, 100, 72.22);
        click(analysis, R.id.graph_attempt);
        assertBars(chart, 3, 4, 3);
        click(analysis, R.id.graph_correct);
        assertBars(chart, 2, 4, 2.33);
        click(analysis, R.id.graph_incorrect);
        assertBars(chart, 1, 0, 0.67);
        click(analysis, R.id.graph_time);
        assertBars(chart, 110, 80, 116.67);
        click(analysis, R.id.graph_score);
        assertBars(chart, 3.5, 8, 4.33);
    }

    @Test
    public void solutionsByOutcomeAndAQuestionsDetails() throws Exception {
        // Counts for exam 101: 2 correct (1 and 4), 1 incorrect (2), 2 unattempted (3 and 5), and
        // 1 overtime (question 1, 150 s against its 120 s share).
        TestResultActivity result = submit101(150);
        View solutions = openTab(result, 1);
        RecyclerView list = solutions.findViewById(R.id.recyclerView);
        // The overtime label reads a bare "Overtime" until the counts arrive, so its change marks
        // the end of the load.
        waitUntil("the counts", () -> !"Overtime".equals(text(solutions, R.id.txt_overtime)) && list.getAdapter() != null);
        assertEquals("Overtime (1)", text(solutions, R.id.txt_overtime));
        assertEquals("All (5)", text(solutions, R.id.txt_all));
        assertEquals("Correct (2)", text(solutions, R.id.txt_correct));
        assertEquals("Incorrect (1)", text(solutions, R.id.txt_incorrect));
        assertEquals("Unattempted (2)", text(solutions, R.id.txt_unattempted));
        click(solutions, R.id.txt_correct);
        waitUntil("the correct ones", () -> list.getAdapter().getItemCount() == 2 && find(list, "4") != null);
        click(solutions, R.id.txt_overtime);
        waitUntil("the overtime one", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        // The times are zero-padded as "Time MM:SS", so a plain string comparison with "Time
        // 02:00" tells whether more than 120 s were taken.
        assertTrue("over 2 min", text(list.getChildAt(0), R.id.txt_timeTaken).compareTo("Time 02:00") > 0);
        click(solutions, R.id.txt_incorrect);
        // Waiting for "+2" as well makes sure the marks of the row are bound, not only its number.
        waitUntil("the wrong one", () -> list.getAdapter().getItemCount() == 1 && find(list, "2") != null
                && find(list, "+2") != null);
        assertEquals("+2", text(list.getChildAt(0), R.id.txt_marks));
        assertEquals("-0.5", text(list.getChildAt(0), R.id.txt_negativeMarks));
        list.getChildAt(0).performClick();
        View page = dialogPage(result, "2");
        // Ganga, the chosen wrong option, and Subarnarekha, the correct one, each get their own
        // fill, while Damodar, neither chosen nor correct, has no background.
        assertEquals(0xFFFDE7E6, slot(page, "Ganga"));
        assertEquals(0xFFE3F5E4, slot(page, "Subarnarekha"));
        assertEquals(Color.TRANSPARENT, slot(page, "Damodar"));
        String shown = "";
        // The options are shown in the order stored in OPTIONS on the answer row of question 1002,
        // so txt_correct must show the 1-based slot of option 1; for example, "3,1,2,4" puts it in
        // slot 2.
        for (JSONObject a : server.store.where("exam_answers", "QUESTION_ID", "1002")) shown = a.getString("OPTIONS");
        assertEquals("the slot of option 1 in " + shown, String.valueOf(java.util.Arrays.asList(shown.split(",")).indexOf("1") + 1),
                text(page, R.id.txt_correct));
        assertEquals("The Subarnarekha rises near Ranchi.", text(page, R.id.txt_solution));
    }

    @Test
    public void leaderboardShowsTheTopThreeTheListAndMe() throws Exception {
        // The top three come from the scores 8, 3.5 and 1.5; the third student also has a row in
        // the list, and the student's own line adds "(You)" after the full name.
        View board = openTab(open103(), 2);
        waitUntil("the leaderboard", () -> ((RecyclerView) board.findViewById(R.id.rv_leaderBoard)).getChildCount() == 3);
        assertEquals("Course", text(board, R.id.name_top_1));
        assertEquals("8/8", text(board, R.id.marks_top_1));
        assertEquals("Riya", text(board, R.id.name_top_2));
        assertEquals("Aman", text(board, R.id.name_top_3));
        assertEquals("3", text(board, R.id.rank_top_3));
        View aman = row(board.findViewById(R.id.rv_leaderBoard), "Aman Singh");
        assertEquals("1.5/8", text(aman, R.id.marks));
        assertEquals("2", text(board, R.id.my_rank));
        assertEquals("Riya Kumari(You)", text(board, R.id.my_name));
        assertEquals("3.5/8", text(board, R.id.my_marks));
    }

    @Test
    public void theLanguageSpinnerShowsQuestionsInTheChosenLanguage() throws Exception {
        // Choosing spinner position 1 makes the pages again, so the test fetches tab(result, 1)
        // afresh instead of reusing `solutions`, and it checks that the pager stays on the
        // solutions tab.
        TestResultActivity result = submit101(0);
        View solutions = openTab(result, 1);
        waitUntil("English", () -> find(solutions, "Which city is the capital of Jharkhand?") != null);
        ((Spinner) result.findViewById(R.id.language)).setSelection(1);
        waitUntil("Hindi", () -> tab(result, 1) != null && find(tab(result, 1), "झारखंड की राजधानी कौन सा शहर है?") != null);
        assertEquals(1, ((ViewPager) result.findViewById(R.id.viewPager)).getCurrentItem());
        RecyclerView list = tab(result, 1).findViewById(R.id.recyclerView);
        list.getChildAt(0).performClick();
        View page = dialogPage(result, "1");
        assertEquals("राज्य बनने के समय से रांची राजधानी है।", text(page, R.id.txt_solution));
        assertTrue(find(page, "रांची") != null);
    }

    // ---- the rules ----

    @Test
    public void overtimeIsMoreThanTheExamsEqualSharePerQuestion() throws Exception {
        answerOf103(1).put("TIME_TAKEN", 75); // 5 min for 4 questions: 75 s each
        // Exam 103 gives 75 s per question; 75 s exactly does not count and 76 s does, so only
        // question 2 is overtime: the time must be strictly greater than the share.
        answerOf103(2).put("TIME_TAKEN", 76);
        View solutions = openTab(open103(), 1);
        RecyclerView list = solutions.findViewById(R.id.recyclerView);
        waitUntil("the counts", () -> "Overtime (1)".equals(text(solutions, R.id.txt_overtime)));
        click(solutions, R.id.txt_overtime);
        waitUntil("the overtime one", () -> list.getAdapter().getItemCount() == 1 && find(list, "2") != null);
    }

    @Test
    public void chaptersGroupByShareCorrectAndTheFirstNonEmptyGroupShows() throws Exception {
        // With questions 3 and 4 answered as option 2 and the attempt's total set to 8.0, every
        // one of the four chapters reaches 100%.
        answerOf103(3).put("OPTION_SELECTED", 2);
        answerOf103(4).put("ANSWERED", true).put("OPTION_SELECTED", 2);
        server.store.find("exam_attempts", "ID", "6").put("OBTAINED_MARKS", 8.0);
        View analysis = tab(open103(), 0);
        RecyclerView chapters = analysis.findViewById(R.id.rv_chapter);
        // The first group that is not empty, here the strong one, is shown at start and its button
        // takes the white text.
        waitUntil("four strong chapters", () -> chapters.getChildCount() == 4);
        assertEquals("100%", text(row(chapters, "Polity"), R.id.txt_correct_percent));
        assertEquals(Color.WHITE, ((TextView) analysis.findViewById(R.id.chapter_strong)).getCurrentTextColor());
        // An empty group hides the list and shows a message in its place.
        click(analysis, R.id.chapter_weak);
        waitUntil("no weak chapter", () -> chapters.getVisibility() == View.GONE);
        assertEquals("There is no weak chapter's to show", text(analysis, R.id.chapter_status));
    }

    @Test
    public void theRankSliderStartsAtTheStudentsRankWithMoreThanAHundredRanks() throws Exception {
        // Adds 120 submitted attempts with marks from 3.40 down to 2.21, all below the student's
        // 3.5, which makes 123 scores with the student still ranked 2.
        for (int i = 0; i < 120; i++) {
            server.store.insert("exam_attempts", new JSONObject().put("STUDENT_ID", String.valueOf(100 + i))
                    .put("PACKAGE_ID", "13").put("EXAM_ID", "103").put("IS_SUBMITTED", true)
                    .put("SUBMIT_DATE", "2025-01-18 10:00:00").put("OBTAINED_MARKS", (340 - i) / 100.0));
        }
        View analysis = tab(open103(), 0);
        IndicatorSeekBar slider = analysis.findViewById(R.id.indicator_seekBar);
        // Rank 2 of 123 reads as progress 122 = 123 - 2 + 1, so the best rank lies at the right
        // end of the slider.
        assertEquals("rank 2 of 123 scores", 122, slider.getProgress());
        slide(slider, 0.99f);
        assertEquals("1", text(analysis, R.id.indicator_rank));
    }

    @Test
    public void closingAQuestionWhileItLoadsLeavesTheResultShowing() throws Exception {
        // Loads are held only after the list's own loads end, so the load held next belongs to the
        // question dialog alone.
        TestResultActivity result = open103();
        RecyclerView list = openTab(result, 1).findViewById(R.id.recyclerView);
        waitUntil("the list", () -> find(list, "4") != null);
        waitForLoads("the list's questions");
        holdLoads();
        list.getChildAt(1).performClick();
        // The time shown in the header, "Time 00:25", proves the dialog is open while its loads
        // are still held.
        waitUntil("the question dialog", () -> dialogShows("Time 00:25"));
        dialog().findViewById(R.id.close).performClick();
        waitUntil("the dialog closed", () -> result.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        releaseLoads();
        waitForLoads("the held loads");
        // Question 4's row still showing after the held loads finish shows that closing the dialog
        // left the result list in place.
        assertTrue(find(list, "4") != null);
    }

    @Test
    public void leavingTheResultWhileItsPagesLoadLeavesTheAppRunning() throws Exception {
        // The result is taken here without loaded's own call, since the test compares against the
        // first analysis view itself.
        tap103();
        TestResultActivity result = loaded((TestResultActivity) follow("the result"));
        View analysis = tab(result, 0);
        waitForLoads("the pages");
        holdLoads();
        ((Spinner) result.findViewById(R.id.language)).setSelection(1); // the pages load again, in Hindi
        // A new analysis view shows that the pages were made again, so their loads are pending
        // while held.
        waitUntil("the pages made again", () -> tab(result, 0) != null && tab(result, 0) != analysis);
        result.finish(); // Back
        // The activity is destroyed before the held loads are released, so they finish after the
        // screen is gone; the test passes when nothing fails.
        destroy(result);
        releaseLoads();
        waitForLoads("the held loads");
    }

    @Test
    public void aSolutionRowScrolledAwayAndBackShowsOnlyItsOwnQuestion() throws Exception {
        // Questions 1021 to 1024 get the texts "Question 1" to "Question 4", and questions 5 to 24
        // are copies of question 1024 with IDs 95 to 924 and copies of question 4's answer row, so
        // every row's text names its own number.
        for (int no = 1; no <= 24; no++) { // exam 103 with 24 questions, more than the screen shows
            JSONObject question = no <= 4 ? server.store.find("questions", "ID", "102" + no) : server.store.insert("questions",
                    new JSONObject(server.store.find("questions", "ID", "1024").toString()).put("ID", "9" + no));
            question.put("QUESTION", "Question " + no);
            if (no > 4) server.store.insert("exam_answers", new JSONObject(answerOf103(4).toString())
                    .put("ID", "9" + no).put("QUESTION_ID", "9" + no).put("QUES_NO", no));
        }
        RecyclerView list = openTab(open103(), 1).findViewById(R.id.recyclerView);
        waitUntil("the list", () -> find(list, "Question 1") != null);
        waitForLoads("the rows' questions");
        holdLoads();
        // Scrolling with loads held rebinds the rows to other questions while the loads of earlier
        // binds are still pending.
        list.scrollBy(0, 100000); // to the end and back: rows are bound to other questions twice
        list.scrollBy(0, -100000);
        List<String> wrong = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ((TextView) row.findViewById(R.id.txt_question)).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String no = text(row, R.id.quesNo);
                    if (!s.toString().equals("Question " + no)) wrong.add(no + ": " + s);
                }

                public void afterTextChanged(Editable s) {}
            });
        }
        releaseLoads();
        waitForLoads("the rows' questions");
        // An empty record shows that no load from an earlier bind wrote into a row that had been
        // rebound to another question.
        assertEquals("rows showing another question", "[]", wrong.toString());
        assertEquals("Question 1", text(list.getChildAt(0), R.id.txt_question));
    }
}
