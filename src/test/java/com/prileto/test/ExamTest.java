/*
 * Drives one exam of a bought test series: the series screen is opened, an exam is tapped on a
 * tab, and TestStartActivity is built from the intent that screen started. Choices, review marks
 * and opened questions are checked in the local database and, once the clock has ticked, in the
 * server store's exam_attempts and exam_answers rows for student 2. The main looper's clock is
 * advanced by hand one second at a time, so the timer, the five-second sync and the automatic
 * submit can be asserted at exact values. The series screen and the exam's controller are kept in
 * fields, so a second start reuses the series and lifecycle calls reach the running exam.
 */
package com.prileto.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prileto.R;
import com.prileto.test.activity.TestExamsActivity;
import com.prileto.test.activity.TestResultActivity;
import com.prileto.test.activity.TestStartActivity;
import com.prileto.test.fragment.TestStartFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** Taking an exam (issue 9): questions, answers, review, palette, languages, timer, pause, sync and submit. */
public class ExamTest extends ExamTestBase {

    /**
     * Opened on a test's first start and reused, so starting again returns to the same series
     * screen.
     */
    private TestExamsActivity series;
    /**
     * Controller of the exam on screen, replaced on each start and used to pause, resume and
     * destroy it.
     */
    private ActivityController<TestStartActivity> controller;

    /** Opens the bought series and starts (or resumes) one of its exams from the given tab. */
    private TestStartActivity start(int tab, String exam) throws Exception {
        if (series == null) series = openBoughtSeries();
        waitUntil("the exam's row", () -> shows(page(series, tab), exam));
        tapExam(page(series, tab), exam);
        Intent intent = waitForStart("the exam");
        // The started intent is only recorded, so the exam is built here; setup runs it through
        // create, start and resume.
        controller = Robolectric.buildActivity(TestStartActivity.class, intent).setup();
        TestStartActivity activity = controller.get();
        // page is null until the pager has a resumed fragment, so it is checked before its text
        // and first option are read.
        waitUntil("the first question", () -> page(activity) != null && text(page(activity), R.id.txt_question).length() > 0
                && page(activity).findViewById(R.id.layout_option1).getVisibility() == View.VISIBLE);
        waitForLoads("the stored choice written back"); // a tap before that is overwritten (see ResultTest.answer)
        return activity;
    }

    /** The page of the question on screen (the only resumed one). */
    private static View page(TestStartActivity activity) {
        // The pager keeps neighbouring pages as fragments too, so being a TestStartFragment is not
        // enough; null means no page is resumed yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TestStartFragment && f.isResumed() && f.getView() != null) return f.getView();
        }
        return null;
    }

    private void waitForQuestion(TestStartActivity exam, String no) {
        waitUntil("question " + no, () -> page(exam) != null && no.equals(text(page(exam), R.id.txt_quesNo)));
    }

    private void click(View view) {
        view.performClick();
        waitUntil("the click", () -> true);
    }

    /** Lets the exam's clock run N seconds, giving each tick's database work time to end, as a second would. */
    private void seconds(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            // One second per step, so a clock starting at 00:10:00 shows 00:09:58 after
            // seconds(2).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(40);
            waitUntil("the tick's work", () -> true);
        }
    }

    /** The server's row of the student's answer to question NO of an exam of series 13. */
    private JSONObject answer(String examId, int no) throws Exception {
        // Student 2 is the one logged in; returns null when no attempt or no answer with that
        // QUES_NO exists.
        for (JSONObject a : server.store.where("exam_attempts", "EXAM_ID", examId)) {
            if (!a.getString("STUDENT_ID").equals("2")) continue;
            for (JSONObject ans : server.store.where("exam_answers", "ATTEMPT_ID", a.getString("ID"))) {
                if (ans.getInt("QUES_NO") == no) return ans;
            }
        }
        return null;
    }

    private JSONObject attempt(String examId) throws Exception {
        for (JSONObject a : server.store.where("exam_attempts", "EXAM_ID", examId)) {
            if (a.getString("STUDENT_ID").equals("2")) return a;
        }
        return null;
    }

    /** Leaves exam 102 (in progress) with this many seconds to run. */
    private void leaveSecondsOn102(int left) throws Exception {
        // Edits the server's rows before the exam opens so the app resumes from them: exam 102
        // runs 300 seconds, so with left 10 question 1 is charged 290 and question 2 none, and the
        // timer shows 00:00:10.
        answer("102", 1).put("TIME_TAKEN", 300 - left);
        answer("102", 2).put("TIME_TAKEN", 0);
    }

    private void openPalette(TestStartActivity exam) {
        click(exam.findViewById(R.id.toolbar_menu));
        // The palette's list has no adapter until the drawer has been opened once.
        waitUntil("the palette", () -> ((RecyclerView) exam.findViewById(R.id.rv_question)).getAdapter() != null);
    }

    private static boolean paletteShows(TestStartActivity exam, String text) {
        return shows(exam.findViewById(R.id.rv_question), text);
    }

    /** A counter of the palette (the drawer is not shown as visible here, so read by id). */
    private static String counter(TestStartActivity exam, int id) {
        // The counters sit beside the palette list inside its parent layout.
        return text((View) exam.findViewById(R.id.rv_question).getParent(), id);
    }

    @Test
    public void answerReviewClearAndSaveNext() throws Exception {
        TestStartActivity exam = start(0, "Police Constable Mock Test 1");
        View q = page(exam);
        // Exam 101 has five questions; question 1 scores +2.0 when right and -0.5 when wrong.
        assertEquals("1", text(q, R.id.txt_quesNo));
        assertEquals("Which city is the capital of Jharkhand?", text(q, R.id.txt_question));
        assertEquals("+ 2.0", text(q, R.id.txt_marks));
        assertEquals("- 0.5", text(q, R.id.txt_negative_marks));
        for (String option : new String[]{"Ranchi", "Jamshedpur", "Dhanbad", "Bokaro"}) assertNotNull(option, find(q, option));
        assertFalse(shows(q, "None of these"));
        tap(q, "Ranchi");
        // Options are numbered from 1, so Ranchi, the first, is stored as 1, and 0 means no
        // choice.
        waitUntil("the choice saved", () -> has(() -> database().getSelectedOption(1) == 1));
        waitUntil("the choice shown", () -> ((View) find(q, "Ranchi").getParent()).getBackground() != null);
        click(q.findViewById(R.id.review));
        waitUntil("the review mark", () -> has(() -> database().getReview(1)));
        openPalette(exam);
        waitUntil("the counters", () -> "Attempted : 1".equals(counter(exam, R.id.attempted)));
        assertEquals("Review : 1", counter(exam, R.id.review));
        assertEquals("Unattempted : 0", counter(exam, R.id.unattempted));
        // Only question 1 has been opened, so the other four count as unseen and none as
        // unattempted.
        assertEquals("Unseen : 4", counter(exam, R.id.unseen));
        // Clear removes the choice, the review mark and the option's highlight background
        // together.
        click(exam.btn_clear);
        waitUntil("cleared", () -> has(() -> database().getSelectedOption(1) == 0 && !database().getReview(1))
                && ((View) find(q, "Ranchi").getParent()).getBackground() == null);
        click(exam.btn_saveNext);
        waitForQuestion(exam, "2");
        assertEquals("Which river flows through Ranchi?", text(page(exam), R.id.txt_question));
    }

    @Test
    public void switchLanguageAndJumpBySubjectAndPalette() throws Exception {
        TestStartActivity exam = start(0, "Police Constable Mock Test 1");
        ((Spinner) page(exam).findViewById(R.id.language)).setSelection(1);
        waitUntil("Hindi", () -> page(exam) != null && "झारखंड की राजधानी कौन सा शहर है?".equals(text(page(exam), R.id.txt_question))
                && find(page(exam), "रांची") != null);
        TabLayout tabs = exam.findViewById(R.id.tab);
        assertEquals("Reasoning", String.valueOf(tabs.getTabAt(1).getText()));
        // Selecting the Reasoning tab jumps to its first question, number 4, and the palette lists
        // only its two questions until subjectList index 0 brings back all five.
        tabs.getTabAt(1).select();
        waitForQuestion(exam, "4");
        assertEquals("अगली संख्या ज्ञात करें: 2, 4, 8, 16, ?", text(page(exam), R.id.txt_question));
        openPalette(exam);
        RecyclerView palette = exam.findViewById(R.id.rv_question);
        waitUntil("the Reasoning questions", () -> palette.getAdapter().getItemCount() == 2);
        ((Spinner) exam.findViewById(R.id.subjectList)).setSelection(0);
        waitUntil("all questions", () -> palette.getAdapter().getItemCount() == 5 && palette.getChildCount() == 5);
        // The second cell is question 2.
        click(palette.getChildAt(1));
        waitForQuestion(exam, "2");
        openPalette(exam);
        // list_view switches the palette from the grid to each question's full text, where tapping
        // a text opens that question.
        click(exam.findViewById(R.id.list_view));
        waitUntil("the list", () -> paletteShows(exam, "In which year was the state of Jharkhand formed?"));
        tap(palette, "Which city is the capital of Jharkhand?");
        waitForQuestion(exam, "1");
    }

    @Test
    public void changesAreSentEveryFiveSecondsAndTheExamResumes() throws Exception {
        TestStartActivity exam = start(0, "Police Constable Mock Test 1");
        tap(page(exam), "Ranchi");
        waitUntil("the choice saved", () -> has(() -> database().getSelectedOption(1) == 1));
        // Five ticks bring the sync that sends the changed answer to the server.
        seconds(5);
        waitUntil("the answer sent", () -> has(() -> answer("101", 1).getInt("OPTION_SELECTED") == 1 && answer("101", 1).getBoolean("ANSWERED")));
        Thread.sleep(1100); // questions opened in the same second would tie as the current one
        ((ViewPager) exam.findViewById(R.id.viewPager)).setCurrentItem(2);
        waitForQuestion(exam, "3");
        assertEquals("the question's image", View.VISIBLE, page(exam).findViewById(R.id.img_question).getVisibility());
        seconds(5);
        // Opening a question is sent too, not only choosing an answer.
        waitUntil("question 3 sent as opened", () -> has(() -> answer("101", 3).getBoolean("OPENED")));
        // Back asks first; confirming finishes the exam, and the controller then tears it down as
        // the system would.
        exam.onBackPressed();
        assertTrue(dialogShows("Are You Sure Want to Exit"));
        confirm(true);
        assertTrue(exam.isFinishing());
        controller.pause().stop().destroy();

        int used = 0;
        // Sums the time charged to all five answers; the resumed timer must show 600 minus it, for
        // example 7 used leaves 593, shown as 00:09:53.
        for (int no = 1; no <= 5; no++) used += answer("101", no).getInt("TIME_TAKEN");
        assertTrue(used > 0);
        TestStartActivity again = start(0, "Police Constable Mock Test 1");
        // The exam resumes at question 3, the last one opened.
        waitForQuestion(again, "3");
        int left = 600 - used;
        assertEquals(String.format("00:%02d:%02d", left / 60, left % 60), text(again.getWindow().getDecorView(), R.id.txt_timer));
        assertEquals(1, (int) db(() -> database().getSelectedOption(1)));
    }

    @Test
    public void pauseAndResumeThenBackAsksBeforeLeaving() throws Exception {
        TestStartActivity exam = start(0, "Police Constable Mock Test 1");
        TextView timer = exam.findViewById(R.id.txt_timer);
        seconds(2);
        assertEquals("00:09:58", timer.getText().toString());
        click(exam.btn_pause);
        waitUntil("paused", () -> dialogShows("Exam has been Paused!"));
        controller.pause().resume(); // to the background and back: still paused
        seconds(5);
        // While paused the clock stays put, even across a trip to the background and five ticks.
        assertEquals("00:09:58", timer.getText().toString());
        confirm(true);
        // Confirming the pause dialog restarts the clock, which at once shows one second less.
        assertEquals("00:09:57", timer.getText().toString());
        exam.onBackPressed();
        assertTrue(dialogShows("Are You Sure Want to Exit"));
        // Declining keeps the exam open; a second Back, confirmed, finishes it.
        confirm(false);
        assertFalse(exam.isFinishing());
        exam.onBackPressed();
        confirm(true);
        assertTrue(exam.isFinishing());
    }

    @Test
    public void submitShowsTheSummaryThenTheResult() throws Exception {
        TestStartActivity exam = start(0, "Police Constable Mock Test 1");
        tap(page(exam), "Ranchi");
        waitUntil("the choice saved", () -> has(() -> database().getSelectedOption(1) == 1));
        // Marking for review also moves to question 2, which must be recorded as opened before
        // submitting so it counts as unattempted rather than unseen.
        click(exam.btn_markReview);
        waitForQuestion(exam, "2");
        waitUntil("question 2 opened", () -> has(() -> database().countOpened() == 2));
        click(exam.btn_submit);
        waitUntil("the summary", () -> dialog() != null && dialog().findViewById(R.id.timeLeft) != null);
        View summary = dialog().getWindow().getDecorView();
        // The summary's time left matches the timer on screen.
        assertEquals(text(exam.getWindow().getDecorView(), R.id.txt_timer), text(summary, R.id.timeLeft));
        // Question 1 answered, question 2 opened but unanswered, and question 1 marked.
        assertEquals("1", text(summary, R.id.attempted));
        assertEquals("1", text(summary, R.id.unattempted));
        assertEquals("1", text(summary, R.id.marked));
        click(summary.findViewById(R.id.btn_ok));
        waitUntil("submitted", () -> dialogShows("Submitted Successfully"));
        String left = text(exam.getWindow().getDecorView(), R.id.txt_timer);
        controller.pause().resume(); // to the background and back: the clock stays stopped
        seconds(6);
        // After submitting, the clock stays stopped, even through a trip to the background and six
        // ticks.
        assertEquals(left, text(exam.getWindow().getDecorView(), R.id.txt_timer));
        JSONObject attempt = attempt("101");
        assertTrue(attempt.getBoolean("IS_SUBMITTED"));
        // Ranchi is right, giving question 1's +2.0, and the unanswered question loses nothing.
        assertEquals(2.0, attempt.getDouble("OBTAINED_MARKS"), 0);
        assertTrue(has(() -> database().getExam("13", "101").isSubmitted()));
        confirm(true);
        // Confirming the success dialog opens the result screen and finishes the exam.
        assertStarted(TestResultActivity.class);
        assertTrue(exam.isFinishing());
    }

    @Test
    public void itSubmitsByItselfWhenTheTimeRunsOut() throws Exception {
        // Exam 102 sits on the second tab and resumes at question 2 with ten seconds left; nine
        // ticks leave it open and two more run out the clock and submit it.
        leaveSecondsOn102(10);
        TestStartActivity exam = start(1, "Police Constable Mock Test 2");
        waitForQuestion(exam, "2");
        assertEquals("00:00:10", text(exam.getWindow().getDecorView(), R.id.txt_timer));
        seconds(9);
        assertFalse(attempt("102").getBoolean("IS_SUBMITTED"));
        seconds(2);
        waitUntil("submitted", () -> dialogShows("Submitted Successfully"));
        assertTrue(attempt("102").getBoolean("IS_SUBMITTED"));
    }

    @Test
    public void offlineSubmitWarnsThatAConnectionIsNeeded() throws Exception {
        TestStartActivity exam = start(0, "Police Constable Mock Test 1");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The networks go down only after the exam has loaded, so only the submit meets the
        // missing connection.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        click(exam.btn_submit);
        waitUntil("the summary", () -> dialog() != null && dialog().findViewById(R.id.btn_ok) != null);
        click(dialog().findViewById(R.id.btn_ok));
        assertTrue(dialogShows("INTERNET CONNECTION REQUIRED!"));
        // The server's attempt must stay unsubmitted.
        assertFalse(attempt("101").getBoolean("IS_SUBMITTED"));
    }

    // ---- rules ----

    @Test
    public void afterTheBackgroundTheTimerRunsOnFromTheTimeLeft() throws Exception {
        // With 20 seconds left, five ticks show 00:00:15; the thirty seconds in the background are
        // not charged, and after resuming the timer shows 00:00:14.
        leaveSecondsOn102(20);
        TestStartActivity exam = start(1, "Police Constable Mock Test 2");
        TextView timer = exam.findViewById(R.id.txt_timer);
        seconds(5);
        assertEquals("00:00:15", timer.getText().toString());
        controller.pause();
        seconds(30);
        controller.resume();
        waitUntil("the timer again", () -> "00:00:14".contentEquals(timer.getText()));
        seconds(13);
        // 14 - 13 leaves one second: not yet submitted, and the timer shows no negative value.
        assertFalse("not before the time is up", attempt("102").getBoolean("IS_SUBMITTED"));
        assertFalse(timer.getText().toString().contains("-"));
        // Two more ticks pass zero and submit.
        seconds(2);
        waitUntil("submitted when the time is up", () -> dialogShows("Submitted Successfully"));
    }

    @Test
    public void paletteShowsEachQuestionsStateAndTheTabFollowsThePage() throws Exception {
        // Leaves one question in each state: 1 answered, 2 answered and marked, 3 marked without
        // an answer, 4 opened without an answer, 5 never opened.
        TestStartActivity exam = start(0, "Police Constable Mock Test 1");
        tap(page(exam), "Ranchi");
        click(exam.btn_saveNext);
        waitForQuestion(exam, "2");
        tap(page(exam), "Subarnarekha");
        click(page(exam).findViewById(R.id.review));
        waitUntil("question 2 answered and marked", () -> has(() -> database().getReview(2) && database().getSelectedOption(2) == 1));
        click(exam.btn_saveNext);
        waitForQuestion(exam, "3");
        click(exam.btn_markReview);
        waitForQuestion(exam, "4");
        TabLayout tabs = exam.findViewById(R.id.tab);
        // Question 4 is the first Reasoning question, so the tab follows the page to index 1.
        assertEquals(1, tabs.getSelectedTabPosition());
        waitUntil("question 4 opened", () -> has(() -> database().countOpened() == 4));
        ((Spinner) exam.findViewById(R.id.subjectList)).setSelection(0);
        openPalette(exam);
        RecyclerView palette = exam.findViewById(R.id.rv_question);
        waitUntil("the grid", () -> palette.getChildCount() == 5 && "Attempted : 2".equals(counter(exam, R.id.attempted)));
        assertEquals("Unattempted : 2", counter(exam, R.id.unattempted));
        assertEquals("Unseen : 1", counter(exam, R.id.unseen));
        assertEquals("Review : 2", counter(exam, R.id.review));
        // The badges are in the order of the five questions' states, so cell i must show only
        // badges[i] and hide the other four.
        int[] badges = {R.id.ques_attempted, R.id.rl_attempt_review, R.id.rl_review, R.id.ques_unAttempted, R.id.ques_unseen};
        for (int i = 0; i < 5; i++) {
            View cell = palette.getChildAt(i);
            for (int badge : badges) {
                assertEquals("question " + (i + 1), badge == badges[i] ? View.VISIBLE : View.GONE, cell.findViewById(badge).getVisibility());
            }
        }
    }
}
