/*
 * Shows the results of a finished exam. On start, two background tasks run at the same time. One
 * reads the stored languages into the spinner. The other downloads the result analysis for the
 * current package and exam, stores one row per question plus one row per translation, and updates
 * the exam's summary record. Only when that fetch succeeds are the three result tabs attached to
 * the pager. The activity shares several values across threads and classes: the spinner maps
 * positions to ids through `languageIds`, `myReport` is filled on the worker thread, and a
 * language pick rewrites the global `Default_Language_Id` and reloads the tabs.
 */
package com.prileto.test.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.LanguageTable;
import com.prileto.database.tables.PackageExamTable;
import com.prileto.database.tables.QuestionStatsTable;
import com.prileto.test.adaptor.TestResultTabAdaptor;
import com.prileto.test.fragment.TestResultAnalysisFragment;
import com.prileto.test.fragment.TestResultLeaderboardFragment;
import com.prileto.test.fragment.TestResultSolutionsFragment;
import com.prileto.util.CustomAlert;
import com.prileto.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.prileto.util.MainConstant.Default_Language_Id;
import static com.prileto.util.MainConstant.Exam_Id;
import static com.prileto.util.MainConstant.Exam_Name;
import static com.prileto.util.MainConstant.Package_Id;

public class TestResultActivity extends AppCompatActivity {
    //variable declarations
    public JSONArray leaderBoard, rankVsMarks;
    /**
     * `myReport` is replaced on the worker thread by the response's `MY_REPORT` object, whose
     * `MY_RANK` and `TOTAL_STUDENT` values go into the stored exam record.
     */
    public JSONObject compareToppers, myReport;
    /**
     * Holds the current dialog. The fetch task shows a progress dialog through it, dismisses it
     * when done, and reuses it for the error dialog.
     */
    private CustomAlert customAlert;
    private MasterDatabase database;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Spinner languageDropdown;
    /**
     * Filled by `languageSetting` in the same order as the spinner's names, so spinner position
     * `i` stands for `languageIds.get(i)`.
     */
    private List<String> languageIds;
    /**
     * Gets its three fragments only after a successful fetch, and is reattached to the pager
     * whenever the language changes.
     */
    private TestResultTabAdaptor testResultTabAdaptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);

        //Action Bar Settings
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLACK);
        ((TextView) findViewById(R.id.title)).setText(Exam_Name);
        //language changer
        languageDropdown = findViewById(R.id.language);
        // The listener is set here, but it only has entries to pick from once `languageSetting`
        // has given the spinner its adapter.
        languageDropdown.setOnItemSelectedListener(languageChange);
        //tablayout and viewpager
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // Both tasks and the listener read these fields, so they must exist before the tasks start
        // below.
        leaderBoard = new JSONArray();
        rankVsMarks = new JSONArray();
        compareToppers = new JSONObject();
        myReport = new JSONObject();
        customAlert = new CustomAlert();
        languageIds = new ArrayList<>();

        // The database is created before either task runs because both use it. Both tasks use the
        // thread-pool executor, so they run concurrently and either may finish first.
        database = new MasterDatabase(this);
        testResultTabAdaptor = new TestResultTabAdaptor(getSupportFragmentManager());

        //language Setting
        new languageSetting().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        //fetching exam information
        new syncResult().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Downloads and stores the analysis. `doInBackground` returns `"success"` or a message to
     * show, and `onPostExecute` uses that string to choose between building the tabs and showing
     * an error.
     */
    private class syncResult extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the download. The dialog stays up until `onPostExecute`
            // dismisses it on either outcome.
            customAlert.progress(TestResultActivity.this, "", "Fetching Exam Info...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // `Package_Id` and `Exam_Id` are global constants that select which exam's
                // analysis is requested.
                String response = JsonUtils.getJSONString("https://restapi.testprep.example/Results/analysis/" + Package_Id + "/" + Exam_Id);
                JSONObject jsonObject = new JSONObject(response);
                // Any status other than `SUCCESS` is returned as it stands and shown as the error
                // text; nothing is parsed or stored in that case.
                if (jsonObject.getString("STATUS").equals("SUCCESS")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("QUESTION_STATS");
                    // Assigned on the worker thread and read further down when the exam record is
                    // updated. A missing `MY_REPORT` throws and ends the task with the error
                    // message.
                    myReport = jsonObject.getJSONObject("MY_REPORT");

                    // Rows are gathered in memory first, so the database is not touched until the
                    // whole response has parsed.
                    List<QuestionStatsTable> rows = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        // The main row for a question. It carries the numbering, subject, chapter,
                        // marks and the user's answer state, and is marked as not a translation
                        // further down.
                        QuestionStatsTable question = new QuestionStatsTable();
                        question.setQuesNo(object.getInt("QUES_NO"));
                        question.setQuesId(object.getString("QUESTION_ID"));
                        question.setSubject(object.getString("SUBJECT"));
                        question.setChapter(object.getString("CHAPTER"));
                        question.setMarks(object.getDouble("MARKS"));
                        question.setNegativeMarks(object.getDouble("NEGATIVE_MARKS"));
                        question.setObtainedMarks(object.getDouble("OBTAINED_MARKS"));
                        question.setLangId(object.getString("LANGUAGE_ID"));
                        question.setQuestion(object.getString("QUESTION"));
                        question.setOptions(object.getString("OPTIONS"));
                        question.setOption1(object.getString("OPTION1"));
                        question.setOption2(object.getString("OPTION2"));
                        question.setOption3(object.getString("OPTION3"));
                        question.setOption4(object.getString("OPTION4"));
                        question.setOption5(object.getString("OPTION5"));
                        question.setOption6(object.getString("OPTION6"));
                        question.setExplanation(object.getString("EXPLANATION"));
                        // A value of `"null"` is stored as that literal text. Any other value is
                        // treated as a file name and appended to the image base path for that
                        // slot. For example, `IMG_QUESTION` `"q1.png"` becomes the question-image
                        // base path followed by `"q1.png"`. The same rule repeats for each option
                        // and the explanation.
                        if (object.getString("IMG_QUESTION").equals("null")) {
                            question.setImgQuestion(object.getString("IMG_QUESTION"));
                        } else {
                            question.setImgQuestion("https://testprep.example/img/question/question/" + object.getString("IMG_QUESTION"));
                        }

                        if (object.getString("IMG_OPTION1").equals("null")) {
                            question.setImgOption1(object.getString("IMG_OPTION1"));
                        } else {
                            question.setImgOption1("https://testprep.example/img/question/option1/" + object.getString("IMG_OPTION1"));
                        }

                        if (object.getString("IMG_OPTION2").equals("null")) {
                            question.setImgOption2(object.getString("IMG_OPTION2"));
                        } else {
                            question.setImgOption2("https://testprep.example/img/question/option2/" + object.getString("IMG_OPTION2"));
                        }

                        if (object.getString("IMG_OPTION3").equals("null")) {
                            question.setImgOption3(object.getString("IMG_OPTION3"));
                        } else {
                            question.setImgOption3("https://testprep.example/img/question/option3/" + object.getString("IMG_OPTION3"));
                        }

                        if (object.getString("IMG_OPTION4").equals("null")) {
                            question.setImgOption4(object.getString("IMG_OPTION4"));
                        } else {
                            question.setImgOption4("https://testprep.example/img/question/option4/" + object.getString("IMG_OPTION4"));
                        }

                        if (object.getString("IMG_OPTION5").equals("null")) {
                            question.setImgOption5(object.getString("IMG_OPTION5"));
                        } else {
                            question.setImgOption5("https://testprep.example/img/question/option5/" + object.getString("IMG_OPTION5"));
                        }

                        if (object.getString("IMG_OPTION6").equals("null")) {
                            question.setImgOption6(object.getString("IMG_OPTION6"));
                        } else {
                            question.setImgOption6("https://testprep.example/img/question/option6/" + object.getString("IMG_OPTION6"));
                        }

                        if (object.getString("IMG_EXPLANATION").equals("null")) {
                            question.setImgExplanation(object.getString("IMG_EXPLANATION"));
                        } else {
                            question.setImgExplanation("https://testprep.example/img/question/explanation/" + object.getString("IMG_EXPLANATION"));
                        }
                        // These `getBoolean`/`getInt` calls throw if a key is missing or of the
                        // wrong kind, which sends control to the outer catch and leaves the stored
                        // rows untouched.
                        question.setOpened(object.getBoolean("OPENED"));
                        question.setReview(object.getBoolean("REVIEW"));
                        question.setAnswered(object.getBoolean("ANSWERED"));
                        question.setOptionSelected(object.getInt("OPTION_SELECTED"));
                        question.setCorrectAnswer(object.getInt("CORRECT_ANSWER"));
                        question.setTimeTaken(object.getInt("TIME_TAKEN"));
                        // `false` marks this as the question's main row. Translation rows below
                        // are marked `true`.
                        question.setLanguage(false);
                        rows.add(question);
                        // `QUESTION_LANGUAGE` is required on every question, but it may be empty.
                        // Each entry adds one more row for the same question id.
                        JSONArray languageArray = object.getJSONArray("QUESTION_LANGUAGE");
                        for (int j = 0; j < languageArray.length(); j++) {
                            JSONObject languageObject = languageArray.getJSONObject(j);
                            // A translation row takes its id, marks, negative marks and image
                            // paths from the parent question, and its text from the language
                            // entry. Question number, subject, chapter, obtained marks and answer
                            // state are not set on it.
                            QuestionStatsTable questionStatsTable = new QuestionStatsTable();
                            // Any missing key in a translation ends the whole task with the error
                            // message, before any stored row is replaced.
                            try {
                                questionStatsTable.setQuesId(object.getString("QUESTION_ID"));
                                questionStatsTable.setMarks(object.getDouble("MARKS"));
                                questionStatsTable.setNegativeMarks(object.getDouble("NEGATIVE_MARKS"));
                                questionStatsTable.setLangId(languageObject.getString("LANGUAGE_ID"));
                                questionStatsTable.setQuestion(languageObject.getString("QUESTION"));
                                questionStatsTable.setOption1(languageObject.getString("OPTION1"));
                                questionStatsTable.setOption2(languageObject.getString("OPTION2"));
                                questionStatsTable.setOption3(languageObject.getString("OPTION3"));
                                questionStatsTable.setOption4(languageObject.getString("OPTION4"));
                                questionStatsTable.setOption5(languageObject.getString("OPTION5"));
                                questionStatsTable.setOption6(languageObject.getString("OPTION6"));
                                questionStatsTable.setExplanation(languageObject.getString("EXPLANATION"));
                                if (object.getString("IMG_QUESTION").equals("null")) {
                                    questionStatsTable.setImgQuestion(object.getString("IMG_QUESTION"));
                                } else {
                                    questionStatsTable.setImgQuestion("https://testprep.example/img/question/question/" + object.getString("IMG_QUESTION"));
                                }

                                if (object.getString("IMG_OPTION1").equals("null")) {
                                    questionStatsTable.setImgOption1(object.getString("IMG_OPTION1"));
                                } else {
                                    questionStatsTable.setImgOption1("https://testprep.example/img/question/option1/" + object.getString("IMG_OPTION1"));
                                }

                                if (object.getString("IMG_OPTION2").equals("null")) {
                                    questionStatsTable.setImgOption2(object.getString("IMG_OPTION2"));
                                } else {
                                    questionStatsTable.setImgOption2("https://testprep.example/img/question/option2/" + object.getString("IMG_OPTION2"));
                                }

                                if (object.getString("IMG_OPTION3").equals("null")) {
                                    questionStatsTable.setImgOption3(object.getString("IMG_OPTION3"));
                                } else {
                                    questionStatsTable.setImgOption3("https://testprep.example/img/question/option3/" + object.getString("IMG_OPTION3"));
                                }

                                if (object.getString("IMG_OPTION4").equals("null")) {
                                    questionStatsTable.setImgOption4(object.getString("IMG_OPTION4"));
                                } else {
                                    questionStatsTable.setImgOption4("https://testprep.example/img/question/option4/" + object.getString("IMG_OPTION4"));
                                }

                                if (object.getString("IMG_OPTION5").equals("null")) {
                                    questionStatsTable.setImgOption5(object.getString("IMG_OPTION5"));
                                } else {
                                    questionStatsTable.setImgOption5("https://testprep.example/img/question/option5/" + object.getString("IMG_OPTION5"));
                                }

                                if (object.getString("IMG_OPTION6").equals("null")) {
                                    questionStatsTable.setImgOption6(object.getString("IMG_OPTION6"));
                                } else {
                                    questionStatsTable.setImgOption6("https://testprep.example/img/question/option6/" + object.getString("IMG_OPTION6"));
                                }

                                if (object.getString("IMG_EXPLANATION").equals("null")) {
                                    questionStatsTable.setImgExplanation(object.getString("IMG_EXPLANATION"));
                                } else {
                                    questionStatsTable.setImgExplanation("https://testprep.example/img/question/explanation/" + object.getString("IMG_EXPLANATION"));
                                }
                                questionStatsTable.setLanguage(true);
                            } catch (Exception e) {
                                // Returning here stops parsing of all remaining questions, not
                                // just this translation.
                                return getString(R.string.error_msg);
                            }
                            rows.add(questionStatsTable);
                        }
                    }
                    // Old question rows are cleared only after STATUS is SUCCESS and every question
                    // has parsed, so a failed, rejected or incomplete fetch leaves them in place.
                    database.deleteQuestions();
                    // Each question yields 1 row plus one per translation. For example, 2
                    // questions with 2 translations each store 6 rows.
                    for (QuestionStatsTable row : rows) database.addQuestion(row);
                    // The totals below are read back from the rows just inserted, so this update
                    // has to come after the insert loop.
                    PackageExamTable packExam = database.getExam(Package_Id, Exam_Id);
                    packExam.setRank(myReport.getInt("MY_RANK"));
                    // The stored exam record keeps obtained marks as text, so the database total
                    // is converted with `String.valueOf`.
                    packExam.setObtainedMarks(String.valueOf(database.getObtainedMarks()));
                    // The report's total student count is stored as the exam's total attempts.
                    packExam.setTotalAttempt(myReport.getInt("TOTAL_STUDENT"));
                    packExam.setTimeTaken(database.getTimeTaken());
                    database.updatePackageExam(packExam);

                    return "success";
                } else {
                    return jsonObject.getString("STATUS");
                }
            } catch (Exception e) {
                // Any failure from the network call, JSON parsing or a database call ends up here,
                // and the generic error message is shown instead.
                return getString(R.string.error_msg);
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Dismissed on both outcomes, since `onPreExecute` always showed it.
            customAlert.dialog.dismiss();
            if (response.equals("success")) {
                // The tabs are built only on success, so the result fragments never open without
                // stored question rows.
                tabLayout.setupWithViewPager(viewPager);
                setupViewPager(viewPager);
            } else {
                // Confirming the error dialog closes the activity, so the user does not stay on a
                // screen with no tabs.
                customAlert.error(TestResultActivity.this, response);
                customAlert.dialog.setConfirmClickListener(sDialog -> {
                    customAlert.dialog.dismiss();
                    finish();
                });
            }
        }
    }

    /**
     * Adds the pages in a fixed order: position 0 is analysis, 1 is solutions and 2 is the
     * leaderboard. The adapter is set on the pager only after all three are added.
     */
    private void setupViewPager(ViewPager viewPager) {
        testResultTabAdaptor.addFragment(new TestResultAnalysisFragment(), getString(R.string.test_result_text_analysis));
        testResultTabAdaptor.addFragment(new TestResultSolutionsFragment(), getString(R.string.test_result_text_solution));
        testResultTabAdaptor.addFragment(new TestResultLeaderboardFragment(), getString(R.string.test_result_text_leaderboard));
        viewPager.setAdapter(testResultTabAdaptor);
    }

    /**
     * Changing the language rewrites the global `Default_Language_Id` and reloads the pager so its
     * pages show the newly chosen language.
     */
    private final AdapterView.OnItemSelectedListener languageChange = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Does nothing until a default language id exists.
            if (Default_Language_Id != null) {
                // Acts only when the pick differs from the current language. So the initial
                // `setSelection` in `languageSetting`, which selects the current default, causes
                // no reload. For example, with ids `["1","2"]` and default `"2"`, selecting
                // position 1 compares equal and returns.
                if (!Default_Language_Id.equals(languageIds.get(position))) {
                    Default_Language_Id = languageIds.get(position);
                    testResultTabAdaptor.notifyDataSetChanged();
                    // The open page is saved before the adapter is reattached so it can be
                    // reopened after the reload.
                    int currentFragmentPosition = viewPager.getCurrentItem();
                    viewPager.setAdapter(testResultTabAdaptor);
                    // Posted so the page is restored after the pager has processed the new
                    // adapter.
                    viewPager.post(() -> viewPager.setCurrentItem(currentFragmentPosition));
                    // Linked to the pager again so the tab strip matches the reattached adapter.
                    tabLayout.setupWithViewPager(viewPager);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Loads the stored languages off the UI thread, fills `languageIds` as a side effect, and
     * returns the display names in the same order.
     */
    private class languageSetting extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... voids) {
            List<LanguageTable> languageList = database.getLanguages();
            List<String> languageNames = new ArrayList<>();
            for (LanguageTable lang : languageList) {
                // Ids and names are added in step, which keeps spinner positions and `languageIds`
                // indexes aligned.
                languageIds.add(lang.getId());
                languageNames.add(lang.getName());
            }
            return languageNames;
        }

        @Override
        protected void onPostExecute(List<String> languageList) {
            super.onPostExecute(languageList);
            // Each spinner row uses the app's own item layout, while the open dropdown uses the
            // platform's standard dropdown row.
            final ArrayAdapter<String> languageAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.testangle_spinner_item, languageList);
            languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            languageDropdown.setAdapter(languageAdapter);
            // Preselects the current default language. `indexOf` gives -1 when
            // `Default_Language_Id` is not among the stored ids.
            languageDropdown.setSelection(languageIds.indexOf(Default_Language_Id));
        }
    }
}
