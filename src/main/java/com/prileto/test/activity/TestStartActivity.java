/*
 * Runs a timed exam screen. At start, syncExamData downloads the exam's question stats, rebuilds
 * the local question rows in MasterDatabase, and restores the current question and the seconds
 * left. Only after that succeeds do initializingValue, clickListener and startCountDown run, in
 * that order. The pager shows one question per page and is kept in step with a subject tab row and
 * a palette spinner through the shared quesNo, subjects and quesSubjects values. Each timer tick
 * adds a second to the current question, and when the seconds left are a multiple of five the
 * changed stats are sent to the server; submitting sends every stat and then offers the result
 * screen. Database and network work runs in AsyncTasks on the thread pool, and the UI changes
 * happen in their onPostExecute or in listener callbacks.
 */
package com.prileto.test.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.item.QuestionStatusItem;
import com.prileto.database.tables.PackageExamTable;
import com.prileto.database.tables.QuestionStatsTable;
import com.prileto.test.adaptor.TestStartAdaptor;
import com.prileto.test.adaptor.TestStartPaletteAdapter;
import com.prileto.util.CustomAlert;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.JsonUtils;
import com.prileto.util.MainConstant;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestStartActivity extends AppCompatActivity {

    // UI elements that we need to initiate
    private DrawerLayout drawerLayout;
    /**
     * list_view and grid_view are the tap targets that switch the palette layout, and txt_listView
     * and txt_gridView are the labels that questionPalette highlights.
     */
    private FrameLayout list_view, grid_view;
    private TextView  txt_listView, txt_gridView, txt_timer, txt_review, txt_attempted, txt_unattempted, txt_unseen;
    private ViewPager viewPager;
    private TabLayout tab;
    public Button btn_clear, btn_pause, btn_markReview, btn_saveNext, btn_submit;
    private RecyclerView rv_question;
    private ImageView  toolbar_menu;
    private Spinner subjectDropdown;

    /**
     * True except for the one tab selection that pageChangeListener makes itself; onTabSelected
     * reads it and then sets it back to true.
     */
    private boolean tabMovesPager = true;
    private CustomAlert customAlert;

    // current question number, total questions and remaining exam time in seconds
    private int quesNo;
    /**
     * Set from the length of EXAM_STATS; it is the page count given to TestStartAdaptor and the
     * last question number checked by showNextQuestion.
     */
    private int maxQuestion;
    /**
     * Starts as the exam length in minutes times 60, less the stored attempt time; for example, 30
     * minutes with 125 seconds used gives 1675. onTick shows the value and then lowers it by one.
     */
    private int examDuration;
    /**
     * Palette layout last chosen; setQuestionPalette reads it when it builds the adapter, so it
     * must be set before that task starts.
     */
    private boolean isGridView = true;

    /**
     * Shared by all the AsyncTasks below, which call it from pool threads.
     */
    private MasterDatabase database; // We will declare an instance of masterDatabase to communicate with database
    /**
     * subjects has one entry per tab, in tab order, and spinner position n maps to subjects.get(n
     * - 1); quesSubjects has one subject per pager page, so quesSubjects.get(p) is the subject of
     * question p + 1.
     */
    private List<String> subjects, quesSubjects;

    /**
     * Holds the running timer; onPause, onResume and the submit task check it for null before they
     * use it.
     */
    public CountDownTimer countDownTimer;
    /** The palette load last started: a new one replaces it, so the palette shows the last choice. */
    private AsyncTask<Integer, Void, List<QuestionStatusItem>> paletteTask;
    /**
     * Language id that updateLanguage compares against; it starts at the default language id.
     */
    public String examLang = MainConstant.Default_Language_Id;

    // the below code listen to the page change
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
        @Override
        public void onPageScrollStateChanged(int state) {  }

        @Override
        public void onPageSelected(int position) {
            // With quesSubjects [Math, Math, Physics] and subjects [Math, Physics], page 2 gives
            // Physics and index 1, so tab 1 and spinner entry 2 are selected; the spinner is one
            // ahead because its entry 0 is All Subject.
            String currentSubject = quesSubjects.get(position);
            int index = subjects.indexOf(currentSubject);
            // The tab is only moved when the page crosses into another subject. The tabMovesPager
            // flag keeps that move from sending the pager back to the subject's first question.
            if (tab.getSelectedTabPosition() != index) {
                tabMovesPager = false;
                tab.selectTab(tab.getTabAt(index));
            }
            // Pager positions start at 0 and question numbers at 1; later timer ticks charge their
            // seconds to the number saved here.
            quesNo = position + 1;
            // Stores the newly shown question with the current time, formatted by
            // serverDateTimeFormat; syncExamData reads the current question back through
            // getCurrentQuestion.
            new setCurrentQuestion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, quesNo);
            // A changed spinner selection also fires paletteSubjectListener, which reloads the
            // palette for that subject.
            subjectDropdown.setSelection(index + 1);
        }
    };
    // change listener when user changes the tab
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tabs) {
            // False only when the page listener moved the tab, and in that case the pager is
            // already on the right question.
            if (tabMovesPager) {
                String currentTabSubject = subjects.get(tabs.getPosition());
                // indexOf returns the first page with this subject, which is the subject's first
                // question when its questions sit together in quesSubjects.
                int firstPos = quesSubjects.indexOf(currentTabSubject); // by this we will get the first question number of the subject
                // Without smooth scrolling the pager jumps straight to the target, so pages in
                // between are not selected one by one.
                viewPager.setCurrentItem(firstPos, false);
            }
            // Reset after every selection, so a tab tap by the user always moves the pager.
            tabMovesPager = true;
        }
        @Override
        public void onTabUnselected(TabLayout.Tab tabs) { }
        @Override
        public void onTabReselected(TabLayout.Tab tabs) { }
    };
    // starting question from the palette view
    private final TestStartPaletteAdapter.OnItemClickListener startPaletteQuestionClick = questionNo -> {
        // Palette items carry 1-based question numbers, hence questionNo - 1; the resulting page
        // change then updates quesNo, the tab and the spinner.
        drawerLayout.closeDrawer(GravityCompat.START);
        viewPager.setCurrentItem(questionNo - 1, false);
    };
    // When the user select the subject
    private final AdapterView.OnItemSelectedListener paletteSubjectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A canceled AsyncTask gets onCancelled instead of onPostExecute, so an older, slower
            // load cannot overwrite the list for a newer choice.
            if (paletteTask != null) paletteTask.cancel(false);
            // The spinner position is passed as it is, and position 0 means all subjects.
            paletteTask = new setQuestionPalette().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) { }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_start);

        // we will start by setting up the toolbar
        Toolbar exam_toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(exam_toolbar); // calling the exam toolbar

        // getting all the ui elements from varibles
        TextView txt_title = findViewById(R.id.exam_title);
        drawerLayout = findViewById(R.id.my_drawer_layout);
        txt_timer = findViewById(R.id.txt_timer);
        txt_gridView = findViewById(R.id.txt_gridView);
        txt_listView = findViewById(R.id.txt_listView);
        viewPager = findViewById(R.id.viewPager);
        tab = findViewById(R.id.tab);

        btn_clear = findViewById(R.id.btn_clear);
        btn_pause = findViewById(R.id.btn_pause);
        rv_question = findViewById(R.id.rv_question);
        btn_markReview = findViewById(R.id.btn_markReview);
        btn_saveNext = findViewById(R.id.btn_saveNext);
        btn_submit = findViewById(R.id.btn_submit);

        txt_review = findViewById(R.id.review);
        txt_attempted = findViewById(R.id.attempted);
        txt_unattempted = findViewById(R.id.unattempted);
        txt_unseen = findViewById(R.id.unseen);

        toolbar_menu = findViewById(R.id.toolbar_menu);
        subjectDropdown = findViewById(R.id.subjectList);

        grid_view = findViewById(R.id.grid_view);
        list_view = findViewById(R.id.list_view);

        customAlert = new CustomAlert(); // creating instance of the custom alert class

        // create an instance of the database
        database = new MasterDatabase(this);
        // show the exam name on the title
        txt_title.setText(MainConstant.Exam_Name);

        // get the exam data to start the exam
        new syncExamData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Meant to run once, after syncExamData has filled maxQuestion, quesNo and both subject lists;
     * a second call would add another set of tabs and another item decoration.
     */
    private void initializingValue() {
        // initializing the exam view with the question
        viewPager.setAdapter(new TestStartAdaptor(getSupportFragmentManager(), maxQuestion));
        // post runs the jump later on the main thread, after the adapter change has been handled;
        // question 1 needs no jump because the pager already starts on page 0.
        if (quesNo != 1) {
            viewPager.post(() -> viewPager.setCurrentItem(quesNo - 1, false));
        }


        // set spinner adapter, with an "All Subject" entry first and one tab per subject
        List<String> quesSubject = new ArrayList<>();
        // Entry 0 is the all-questions choice, so spinner positions are one ahead of tab
        // positions, which follow subjects directly.
        quesSubject.add("All Subject");
        for (String subject: subjects ) {
            quesSubject.add(subject);
            // TabLayout selects the first tab it is given, but the tab listener is only attached
            // later in clickListener, so that selection does not move the pager away from the
            // restored question.
            tab.addTab(tab.newTab().setText(subject));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.testangle_spinner_item, quesSubject);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down vieww
        subjectDropdown.setAdapter(adapter); // Setting the adapter

        // the below setting is for the question palette grid
        rv_question.setHasFixedSize(true); // increase the performance
        // The spacing decoration is added once here, because setQuestionPalette replaces only the
        // adapter and layout manager on each load.
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(this, R.dimen.test_start_palette_question_offset);
        rv_question.addItemDecoration(itemDecoration);
    }

    /**
     * Called after the first sync and again from onResume. Each call marks quesNo as current and
     * starts a fresh timer from examDuration, which onTick has been counting down, so a restarted
     * timer continues from the time left.
     */
    public void startCountDown(){
        new setCurrentQuestion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, quesNo);
        // run the timer only while exam time remains, otherwise submit right away
        if(examDuration>0){
            // CountDownTimer takes milliseconds, so 1675 seconds becomes 1675000 ms with a tick
            // every 1000 ms.
            countDownTimer = new CountDownTimer(examDuration * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Charges this second to the question on screen at the time of the tick.
                    new updateQuestionTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, quesNo);
                    // For 3725 seconds: hours 1, minutes (3725 % 3600) / 60 = 2, seconds 3725 % 60
                    // = 5, shown as 01:02:05.
                    int hours = examDuration / 3600;
                    int minutes = (examDuration % 3600) / 60;
                    int seconds = examDuration % 60;
                    String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
                    txt_timer.setText(timeLeftFormatted);
                    // Sends the changed stats without submitting when the seconds left are a
                    // multiple of five (1675, 1670, ...); the send is skipped quietly when
                    // offline.
                    if (examDuration % 5 == 0) serverUpdateInternetCheckPost(false);
                    // The label shows examDuration rather than millisUntilFinished; lowering it
                    // after display means the first tick shows the full time left.
                    examDuration--;
                }
                @Override
                public void onFinish() { serverUpdateInternetCheckPost(true); }
            }.start();
        } else { serverUpdateInternetCheckPost(true); }
    }

    // to change the exam language when user clicks the language
    public void updateLanguage(String langId) {
        // Choosing the language already in use does nothing.
        if (!examLang.equals(langId)) {
            examLang = langId;
            new setCurrentQuestion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, quesNo);
            // A new adapter makes the pager create its question pages again after examLang
            // changes; the current page is then restored by post, as in initializingValue.
            viewPager.setAdapter(new TestStartAdaptor(getSupportFragmentManager(), maxQuestion));
            viewPager.post(() -> viewPager.setCurrentItem(quesNo - 1, false));
        }
    }
    // to set the next question to viewpaper
    public void showNextQuestion() {
        // quesNo is 1-based and pager positions are 0-based, so setCurrentItem(quesNo) opens the
        // next page: on question 3 it shows page 3, which is question 4.
        if (quesNo != maxQuestion) viewPager.setCurrentItem(quesNo);
        else {
            // On the last question a dialog offers either to submit or to go back to the first
            // question.
            customAlert.warning(this, "Maximum Question Reached!");
            customAlert.dialog.setConfirmText("Submit Exam");
            customAlert.dialog.setCancelText("Go to First");
            customAlert.dialog.setConfirmClickListener(sweetAlertDialog -> {
                customAlert.dialog.dismiss();
                // Submitting from here goes through the same summary dialog as the submit button.
                new submitConfirmation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            });
            customAlert.dialog.setCancelClickListener(sDialog -> {
                customAlert.dialog.dismiss();
                viewPager.setCurrentItem(0, false);
            });
        }
    }
    // click listener of all ui elements
    private void clickListener() {
        // add click on the toolbar button
        toolbar_menu.setOnClickListener(view -> {
            // Each time the drawer opens, the palette is redrawn in grid mode and its data
            // reloaded, so the counts are current.
            questionPalette(true); // by default we will show the grid view of the questions
            drawerLayout.openDrawer(GravityCompat.START);
        });
        // tab and tab change page for viewpaper
        tab.addOnTabSelectedListener(tabSelectedListener);
        // Both listeners are added only after the tabs exist and the pager has its adapter.
        viewPager.addOnPageChangeListener(pageChangeListener);
        // when user change the subject on the palette
        subjectDropdown.setOnItemSelectedListener(paletteSubjectListener);
        // the below is for the changing the view of the palette from grid to the row
        grid_view.setOnClickListener(v -> questionPalette(true));  // grid view
        list_view.setOnClickListener(v -> questionPalette(false)); // list view
        // the below is for the submit button
        btn_submit.setOnClickListener(v -> new submitConfirmation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
    }


    // the below function is for when user click to show the palette view as grid or list
    private void questionPalette(boolean isGrid) {
        // Both labels are reset to the plain style first, and then the chosen one is colored, so
        // exactly one shows as selected.
        txt_gridView.setTypeface(Typeface.DEFAULT);
        txt_gridView.setTextColor(getColor(R.color.TextSecondary)); // reset to the secondary text color
        // Index 0 of getCompoundDrawables is the left drawable.
        txt_gridView.getCompoundDrawables()[0].setTint(getColor(R.color.TextSecondary)); // will change the color of the icon if available
        // for the list view
        txt_listView.setTypeface(Typeface.DEFAULT);
        txt_listView.setTextColor(getColor(R.color.TextSecondary)); // reset to the secondary text color
        txt_listView.getCompoundDrawables()[0].setTint(getColor(R.color.TextSecondary)); // will change the color of the icon if available
        // then highlight the selected option with the primary color
        if (isGrid) {
            // grid view
            txt_gridView.setTextColor(getColor(R.color.colorPrimary));
            txt_gridView.getCompoundDrawables()[0].setTint(getColor(R.color.colorPrimary)); // will change the color of the icon if available
        } else {
            // this means user wants the list view
            txt_listView.setTextColor(getColor(R.color.colorPrimary));
            txt_listView.getCompoundDrawables()[0].setTint(getColor(R.color.colorPrimary)); // will change the color of the icon if available
        }
        // Set before the task starts, because setQuestionPalette reads it in onPostExecute.
        isGridView = isGrid;
        // now lets change the question palette view
        if (paletteTask != null) paletteTask.cancel(false);
        paletteTask = new setQuestionPalette().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,subjectDropdown.getSelectedItemPosition());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ticks stop while the screen is hidden, so no exam time passes and none is charged to a
        // question; the timer stays non-null, so onResume restarts it.
        if(countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until syncExamData succeeds, which happens after the first onResume, and again
        // while the pause dialog shows and once the exam is submitted. A new timer runs from the
        // time left, as the pause dialog's Resume does.
        if(countDownTimer != null) startCountDown();
    }

    @Override
    public void onBackPressed() {
        // The system back action is not passed on, so leaving always needs the Exit Now
        // confirmation; exiting only finishes this screen, without a sync or a submit.
        customAlert.warning(this, "Are You Sure Want to Exit");
        customAlert.dialog.setCancelText("Cancel");
        customAlert.dialog.setConfirmText("Exit Now");
        customAlert.dialog.setConfirmClickListener(sweetAlertDialog -> {
            customAlert.dialog.dismiss();
            finish();
        });
        customAlert.dialog.setCancelClickListener(sDialog -> customAlert.dialog.dismiss());
    }

    // Method to update the users answer to the online database
    private class updateAndSubmitExam extends AsyncTask<Void, Void, String> {
        /**
         * True for the final submit, which sends every stat and shows dialogs; false for the
         * periodic sync, which sends only what getQuestionStatsByUpdate(false) returns and shows
         * nothing.
         */
        private final boolean isSubmit;

        private updateAndSubmitExam(boolean isSubmit){
            this.isSubmit = isSubmit;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(isSubmit) {
                // Stops further ticks, so no periodic sync or time update runs during or after the
                // submit, and onResume does not start them again.
                if(countDownTimer != null) countDownTimer.cancel();
                countDownTimer = null;
                // This progress dialog is dismissed in onPostExecute whatever the result.
                customAlert.progress(TestStartActivity.this, "", "Submitting Exam...");
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {

                JSONArray jArray = new JSONArray();
                List<QuestionStatsTable> quesStats;
                // A submit sends all rows; a sync sends the rows returned for a false update flag,
                // which setUpdated later changes for the rows that were accepted.
                if(isSubmit){ quesStats = database.getAllQuestionStats();
                } else { quesStats = database.getQuestionStatsByUpdate(false); }

                for (QuestionStatsTable qStats : quesStats){
                    JSONObject jObj = new JSONObject();
                    jObj.put("ID", qStats.getStatsId());
                    jObj.put("OPENED", qStats.isOpened());
                    jObj.put("REVIEW", qStats.isReview());
                    jObj.put("ANSWERED", qStats.isAnswered());
                    jObj.put("OPTION_SELECTED", qStats.getOptionSelected());
                    jObj.put("ATTEMPT_TIME", qStats.getAttemptTime());
                    jObj.put("TIME_TAKEN", qStats.getTimeTaken());
                    jArray.put(jObj);
                }

                // The last path part is the isSubmit boolean, so one address pattern serves both
                // the sync and the submit.
                String updateUrl = "https://api.testportal.example/Exams/update/" + MainConstant.Package_Id+"/"+MainConstant.Exam_Id+"/"+isSubmit; // to update or submit the exam
                String responseString = JsonUtils.postJSONString(updateUrl, jArray.toString());
                JSONObject jsonObject = new JSONObject(responseString);
                // Any other STATUS text is returned as the result and, on submit, shown to the
                // user.
                if (jsonObject.getString("STATUS").equals("SUCCESS")) {

                    for (QuestionStatsTable qStats : quesStats){
                        // A stat is marked updated only if its attempt time is unchanged since it
                        // was read; a question changed while the request was in flight keeps its
                        // old flag and is sent again next time.
                        QuestionStatsTable storedStats = database.getQuestionStat(qStats.getStatsId());
                        if(qStats.getAttemptTime().equals(storedStats.getAttemptTime())) database.setUpdated(storedStats.getStatsId());
                    }

                    // The exam summary row is rebuilt from the local counts only after the server
                    // has accepted the data.
                    PackageExamTable pkgExam = database.getExam(MainConstant.Package_Id, MainConstant.Exam_Id);
                    pkgExam.setOpened(database.countOpened());
                    pkgExam.setAnswered(database.countAttempted());
                    pkgExam.setReview(database.countMarked());
                    pkgExam.setTimeTaken(database.getAttemptTime());
                    // Marked submitted only on the final submit; a sync writes false.
                    pkgExam.setSubmitted(isSubmit);
                    database.updatePackageExam(pkgExam);
                    return "success";

                } else return jsonObject.getString("STATUS");
            } catch (Exception ex) {
                // Network and JSON errors all map to one generic message.
                return getString(R.string.error_msg);
            }
        }
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Periodic syncs end here with no UI, whatever the response.
            if(isSubmit) {
                customAlert.dialog.dismiss();
                // Only the exact string success leads to the result screen, and this screen
                // finishes once the user goes there.
                if (response.equals("success")) {
                    customAlert.success(TestStartActivity.this, "Submitted Successfully");
                    customAlert.dialog.setConfirmText("View Result");
                    customAlert.dialog.setConfirmClickListener(sweetAlertDialog -> {
                        customAlert.dialog.dismiss();
                        Intent resultIntent = new Intent(TestStartActivity.this, TestResultActivity.class);
                        startActivity(resultIntent);
                        finish();
                    });
                } else {
                    // On failure, the warning's confirm button closes the exam screen without
                    // retrying.
                    customAlert.warning(TestStartActivity.this, response);
                    customAlert.dialog.setConfirmClickListener(sweetAlertDialog -> {
                        customAlert.dialog.dismiss();
                        finish();
                    });
                }
            }
        }
    }
    /**
     * An offline periodic sync is skipped silently and tried again at the next multiple of five;
     * an offline submit shows a warning that can be dismissed, and no submit task is started.
     */
    private void serverUpdateInternetCheckPost(boolean isSubmit){
        if(JsonUtils.isNetworkAvailable(this)){
            new updateAndSubmitExam(isSubmit).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if(isSubmit){
                customAlert.warning(this, "INTERNET CONNECTION REQUIRED!");
                customAlert.dialog.setCancelable(true);
            }
        }
    }

    // Loading the updated exam
    private class syncExamData extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customAlert.progress(TestStartActivity.this, "", "Preparing...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // The start request returns the exam's question stats, each with its list of
                // translations.
                String url = "https://api.testportal.example/Exams/start/" + MainConstant.Package_Id+"/"+MainConstant.Exam_Id;
                String responseString = JsonUtils.getJSONString(url);
                JSONObject jsonObject = new JSONObject(responseString);
                if (jsonObject.getString("STATUS").equals("SUCCESS")) {
                    JSONArray jArray = jsonObject.getJSONArray("EXAM_STATS");
                    // Each EXAM_STATS entry is one question, so the entry count is the page count.
                    maxQuestion = jArray.length();
                    QuestionStatsTable quesStats;
                    // delete all the questions
                    database.deleteQuestions();
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObj = jArray.getJSONObject(i);
                        quesStats = new QuestionStatsTable();
                        // These are the default language of the question
                        quesStats.setStatsId(jObj.getString("ID"));
                        quesStats.setQuesNo(jObj.getInt("QUES_NO"));
                        quesStats.setQuesId(jObj.getString("QUESTION_ID"));
                        quesStats.setSubject(jObj.getString("SUBJECT"));
                        quesStats.setMarks(jObj.getDouble("MARKS"));
                        quesStats.setNegativeMarks(jObj.getDouble("NEGATIVE_MARKS"));

                        // question text in the default language
                        quesStats.setLangId(jObj.getString("LANGUAGE_ID"));
                        quesStats.setQuestion(jObj.getString("QUESTION"));
                        quesStats.setOption1(jObj.getString("OPTION1"));
                        quesStats.setOption2(jObj.getString("OPTION2"));
                        quesStats.setOption3(jObj.getString("OPTION3"));
                        quesStats.setOption4(jObj.getString("OPTION4"));
                        quesStats.setOption5(jObj.getString("OPTION5"));
                        quesStats.setOption6(jObj.getString("OPTION6"));
                        quesStats.setOptions(jObj.getString("OPTIONS"));

                        // An image field holds the literal text null when there is no image, and
                        // that text is stored unchanged; any other value becomes a full address
                        // made of a fixed base plus a folder for that field (question, option1 to
                        // option6).
                        if (jObj.getString("IMG_QUESTION").equals("null")) quesStats.setImgQuestion(jObj.getString("IMG_QUESTION"));
                        else quesStats.setImgQuestion("https://www.testportal.example/img/question/" + "question/" +jObj.getString("IMG_QUESTION"));

                        if (jObj.getString("IMG_OPTION1").equals("null")) quesStats.setImgOption1(jObj.getString("IMG_OPTION1"));
                        else quesStats.setImgOption1("https://www.testportal.example/img/question/" + "option1/" +jObj.getString("IMG_OPTION1"));

                        if (jObj.getString("IMG_OPTION2").equals("null")) quesStats.setImgOption2(jObj.getString("IMG_OPTION2"));
                        else quesStats.setImgOption2("https://www.testportal.example/img/question/" + "option2/" +jObj.getString("IMG_OPTION2"));

                        if (jObj.getString("IMG_OPTION3").equals("null")) quesStats.setImgOption3(jObj.getString("IMG_OPTION3"));
                        else quesStats.setImgOption3("https://www.testportal.example/img/question/" + "option3/" +jObj.getString("IMG_OPTION3"));

                        if (jObj.getString("IMG_OPTION4").equals("null")) quesStats.setImgOption4(jObj.getString("IMG_OPTION4"));
                        else quesStats.setImgOption4("https://www.testportal.example/img/question/" + "option4/" +jObj.getString("IMG_OPTION4"));

                        if (jObj.getString("IMG_OPTION5").equals("null")) quesStats.setImgOption5(jObj.getString("IMG_OPTION5"));
                        else quesStats.setImgOption5("https://www.testportal.example/img/question/" + "option5/" +jObj.getString("IMG_OPTION5"));

                        if (jObj.getString("IMG_OPTION6").equals("null")) quesStats.setImgOption6(jObj.getString("IMG_OPTION6"));
                        else quesStats.setImgOption6("https://www.testportal.example/img/question/" + "option6/" +jObj.getString("IMG_OPTION6"));

                        // The saved answer state and time come from the server, so an exam
                        // reopened on another device resumes where it stopped.
                        quesStats.setOpened(jObj.getBoolean("OPENED"));
                        quesStats.setReview(jObj.getBoolean("REVIEW"));
                        quesStats.setAnswered(jObj.getBoolean("ANSWERED"));
                        quesStats.setOptionSelected(jObj.getInt("OPTION_SELECTED"));
                        quesStats.setTimeTaken(jObj.getInt("TIME_TAKEN"));
                        quesStats.setAttemptTime(jObj.getString("ATTEMPT_TIME"));
                        // Language false marks this as the base row, and the translation rows
                        // below set it to true.
                        quesStats.setLanguage(false);
                        quesStats.setUpdated(false);
                        database.addQuestion(quesStats);

                        // Each translation becomes its own row with the same question id, subject,
                        // marks and image paths, plus its own text; no stats id, question number
                        // or answer state is set on it.
                        JSONArray jTrans = jObj.getJSONArray("QUESTION_LANGUAGE");
                        for (int k = 0; k < jTrans.length(); k++) {
                            JSONObject jLang = jTrans.getJSONObject(k);
                            quesStats = new QuestionStatsTable();
                            quesStats.setQuesId(jObj.getString("QUESTION_ID"));
                            quesStats.setSubject(jObj.getString("SUBJECT"));
                            quesStats.setMarks(jObj.getDouble("MARKS"));
                            quesStats.setNegativeMarks(jObj.getDouble("NEGATIVE_MARKS"));

                            quesStats.setLangId(jLang.getString("LANGUAGE_ID"));
                            quesStats.setQuestion(jLang.getString("QUESTION"));
                            quesStats.setOption1(jLang.getString("OPTION1"));
                            quesStats.setOption2(jLang.getString("OPTION2"));
                            quesStats.setOption3(jLang.getString("OPTION3"));
                            quesStats.setOption4(jLang.getString("OPTION4"));
                            quesStats.setOption5(jLang.getString("OPTION5"));
                            quesStats.setOption6(jLang.getString("OPTION6"));

                            if (jObj.getString("IMG_QUESTION").equals("null")) quesStats.setImgQuestion(jObj.getString("IMG_QUESTION"));
                            else quesStats.setImgQuestion("https://www.testportal.example/img/question/" + "question/" +jObj.getString("IMG_QUESTION"));

                            if (jObj.getString("IMG_OPTION1").equals("null")) quesStats.setImgOption1(jObj.getString("IMG_OPTION1"));
                            else quesStats.setImgOption1("https://www.testportal.example/img/question/" + "option1/" +jObj.getString("IMG_OPTION1"));

                            if (jObj.getString("IMG_OPTION2").equals("null")) quesStats.setImgOption2(jObj.getString("IMG_OPTION2"));
                            else quesStats.setImgOption2("https://www.testportal.example/img/question/" + "option2/" +jObj.getString("IMG_OPTION2"));

                            if (jObj.getString("IMG_OPTION3").equals("null")) quesStats.setImgOption3(jObj.getString("IMG_OPTION3"));
                            else quesStats.setImgOption3("https://www.testportal.example/img/question/" + "option3/" +jObj.getString("IMG_OPTION3"));

                            if (jObj.getString("IMG_OPTION4").equals("null")) quesStats.setImgOption4(jObj.getString("IMG_OPTION4"));
                            else quesStats.setImgOption4("https://www.testportal.example/img/question/" + "option4/" +jObj.getString("IMG_OPTION4"));

                            if (jObj.getString("IMG_OPTION5").equals("null")) quesStats.setImgOption5(jObj.getString("IMG_OPTION5"));
                            else quesStats.setImgOption5("https://www.testportal.example/img/question/" + "option5/" +jObj.getString("IMG_OPTION5"));

                            if (jObj.getString("IMG_OPTION6").equals("null")) quesStats.setImgOption6(jObj.getString("IMG_OPTION6"));
                            else quesStats.setImgOption6("https://www.testportal.example/img/question/" + "option6/" +jObj.getString("IMG_OPTION6"));

                            quesStats.setLanguage(true);
                            database.addQuestion(quesStats);
                        }
                    }

                    // get the details of the question
                    quesNo = database.getCurrentQuestion();
                    // A stored current question of 0 means none was recorded, so the exam starts
                    // at question 1.
                    quesNo = quesNo == 0 ? 1 : quesNo;
                    // For example, a 60-minute exam with 600 seconds already used leaves 3600 -
                    // 600 = 3000 seconds.
                    examDuration = (MainConstant.Exam_Duration * 60) - database.getAttemptTime();

                    // Both lists are read after all rows are inserted, so they reflect this
                    // download.
                    quesSubjects = database.getQuestionSubject();
                    subjects = database.getExamSubject();
                    return "success";

                } else return jsonObject.getString("STATUS");
            } catch (Exception ex) {
                // The exception's message becomes the text of the warning.
                return ex.getLocalizedMessage();
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The Preparing dialog is dismissed before either outcome is handled.
            customAlert.dialog.dismiss();
            if (response.equals("success")) {
                // The order matters: the pages and tabs exist before the listeners are attached,
                // and the timer starts last.
                initializingValue();
                clickListener();
                startCountDown();
            } else {
                // A failed start leaves nothing to show, so confirming the warning closes the
                // screen.
                customAlert.warning(TestStartActivity.this, response);
                customAlert.dialog.setConfirmClickListener(sweetAlertDialog -> {
                    customAlert.dialog.dismiss();
                    finish();
                });
            }
        }
    }

    // to update the question attempt time in seconds
    private class updateQuestionTime extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... quesNos) {
            // Adds one second to the stored time for the question number passed in; for example,
            // 41 becomes 42.
            int timeTaken = database.getTimeTaken(quesNos[0]);
            database.setTimeTaken(quesNos[0], ++timeTaken);
            return null;
        }
    }

    // to update the current question
    private class setCurrentQuestion extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... quesNos) {
            // The number and time stored here are what syncExamData's getCurrentQuestion reads
            // back.
            database.setCurrentQuestion(quesNos[0], MainConstant.serverDateTimeFormat.format(new Date()));
            return null;
        }
    }

    // to get the question palette
    private class setQuestionPalette extends AsyncTask<Integer, Void, List<QuestionStatusItem>> {

        @Override
        protected List<QuestionStatusItem> doInBackground(Integer... positions) {
            // Spinner position 0 loads every question; position n loads subjects.get(n - 1), so 2
            // with [Math, Physics] gives Physics.
            if (positions[0] != 0) return database.getQuestionStatusBySubject(subjects.get(positions[0] - 1));
            else return database.getQuestionStatus();
        }

        @Override
        protected void onPostExecute(List<QuestionStatusItem> list) {
            super.onPostExecute(list);
            TestStartPaletteAdapter paletteAdapter = new TestStartPaletteAdapter(list, isGridView);
            paletteAdapter.setOnItemClickListener(startPaletteQuestionClick);
            // Six columns in grid mode and one in list mode; the layout manager is replaced on
            // every load so that switching modes takes effect.
            rv_question.setLayoutManager(new GridLayoutManager(getApplicationContext(), isGridView ? 6 : 1));
            rv_question.setAdapter(paletteAdapter);
            rv_question.setVisibility(View.VISIBLE);

            // The counts cover only the loaded list, so with a subject chosen they describe that
            // subject alone.
            int attempted = 0, unattempted = 0, notVisited = 0, review = 0;
            for (QuestionStatusItem qItem : list) {
                // Review is counted only among opened questions and overlaps the other counts; for
                // one opened, answered and marked question, one opened and unanswered question and
                // one unopened question, the counts are attempted 1, unattempted 1, review 1,
                // unseen 1.
                if (qItem.isOpened()) {
                    if (qItem.isAnswered()) attempted++;
                    else unattempted++;
                    if (qItem.isReview()) review++;
                } else notVisited++;
            }
            txt_review.setText("Review : " + review);
            txt_attempted.setText("Attempted : " + attempted);
            txt_unattempted.setText("Unattempted : " + unattempted);
            txt_unseen.setText("Unseen : " + notVisited);
        }
    }

    // to submit the user exam
    private class submitConfirmation extends AsyncTask<Void, Void, String> {
        /**
         * Written on the pool thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        private int markedCount;
        private int attemptedCount;
        private int unattemptedCount;
        @Override
        protected String doInBackground(Void... voids) {
            markedCount = database.countMarked();
            attemptedCount = database.countAttempted();
            unattemptedCount = database.countUnattempted();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Closes the drawer so the dialog is not shown over the palette.
            drawerLayout.closeDrawer(GravityCompat.START);
            AlertDialog.Builder dialogBuilder;
            LayoutInflater inflater;
            View dialogView;
            Button btnOK, btnCancel;
            TextView timeLeft, solved, unsolved, marked;
            dialogBuilder = new AlertDialog.Builder(TestStartActivity.this);
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialogView = inflater.inflate(R.layout.alert_box_submit_exam, null);

            timeLeft = dialogView.findViewById(R.id.timeLeft);
            solved = dialogView.findViewById(R.id.attempted);
            unsolved = dialogView.findViewById(R.id.unattempted);
            marked = dialogView.findViewById(R.id.marked);

            btnOK = dialogView.findViewById(R.id.btn_ok);
            btnCancel = dialogView.findViewById(R.id.btn_cancel);

            // The time left is copied from the timer label as shown, so it matches the last tick.
            timeLeft.setText(txt_timer.getText().toString());
            solved.setText(String.valueOf(attemptedCount));
            unsolved.setText(String.valueOf(unattemptedCount));
            marked.setText(String.valueOf(markedCount));

            // Not cancelable, so only the two buttons close it.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setView(dialogView);

            AlertDialog alertDialog = dialogBuilder.show();
            btnOK.setOnClickListener(view -> {
                alertDialog.dismiss();
                // OK runs the final submit, which needs a connection and cancels the timer before
                // sending.
                serverUpdateInternetCheckPost(true);
            });
            btnCancel.setOnClickListener(view -> alertDialog.dismiss());
        }
    }
}
