/*
 * Shows a single exam question and records the answer, review flag and time spent on it. When the
 * view is created, a chain of background tasks runs in a fixed order: initialize loads the
 * question in every available language and fills the language spinner, settingExamQuestion picks
 * the language to show and starts the stopwatch from the stored time, and settingOptions lays the
 * options out in the stored order and restores the saved choice. Option taps, review toggles,
 * clearing, pausing and moving on each read or write the database on a pool thread. The UI is then
 * updated in onPostExecute on the main thread. The per-question Chronometer is restarted from the
 * stored seconds in onResume and stopped in onPause.
 */
package com.prileto.test.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.QuestionStatsTable;
import com.prileto.test.activity.TestStartActivity;
import com.prileto.util.CustomAlert;
import com.prileto.util.MainConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment keeps a reference to its host TestStartActivity and rebinds that activity's shared
 * pause, clear, mark and save buttons to this question whenever it resumes.
 */
public class TestStartFragment extends Fragment {
    private MasterDatabase database;
    private CustomAlert customAlert;
    /**
     * One-based question number used as the database key; it is the fragment's "position" argument
     * plus one, so position 0 is question 1.
     */
    private int quesNo;
    private TestStartActivity startActivity;
    /**
     * All language versions of this question, written by initialize on a pool thread and read only
     * after that task finishes, when settingExamQuestion runs.
     */
    private List<QuestionStatsTable> questionItems;
    private TextView txt_quesNo, txt_marks, txt_negative_marks, txt_question, option1, option2, option3, option4, option5, option6;
    private ImageView imageReview, img_question, img_option1, img_option2, img_option3, img_option4, img_option5, img_option6;
    private Spinner languageDropdown;
    /**
     * Language ids in spinner order, so a spinner position indexes straight into this list and
     * into the names built from it.
     */
    private List<String> languageIds;
    /**
     * Maps a display slot to the option number in the question data; slot 0 always holds 0 for "no
     * option selected". For example, stored order "3,1,4,2" with option 1 empty gives [0,3,4,2].
     */
    private List<Integer> optionMenu;
    private RelativeLayout layout_option1, layout_option2, layout_option3, layout_option4, layout_option5, layout_option6;
    /**
     * Stopwatch showing time spent on this question; its base is always set from the stored
     * seconds rather than kept across pauses.
     */
    private Chronometer timer;

    public TestStartFragment() {
    }

    /**
     * Builds the fragment with its zero-based position in the arguments bundle, so the framework
     * can recreate it with the same argument.
     */
    public static TestStartFragment newInstance(int index) {
        TestStartFragment fragment = new TestStartFragment();
        Bundle args = new Bundle();
        args.putInt("position", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds all views, wires the six option rows and starts the initialize chain that fills them.
     * The activity cast requires the host to be a TestStartActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_start, container, false);

        txt_quesNo = view.findViewById(R.id.txt_quesNo);
        txt_marks = view.findViewById(R.id.txt_marks);
        txt_negative_marks = view.findViewById(R.id.txt_negative_marks);
        timer = view.findViewById(R.id.timer);
        imageReview = view.findViewById(R.id.review);
        txt_question = view.findViewById(R.id.txt_question);
        languageDropdown = view.findViewById(R.id.language);

        layout_option1 = view.findViewById(R.id.layout_option1);
        layout_option2 = view.findViewById(R.id.layout_option2);
        layout_option3 = view.findViewById(R.id.layout_option3);
        layout_option4 = view.findViewById(R.id.layout_option4);
        layout_option5 = view.findViewById(R.id.layout_option5);
        layout_option6 = view.findViewById(R.id.layout_option6);

        option1 = view.findViewById(R.id.option1);
        option2 = view.findViewById(R.id.option2);
        option3 = view.findViewById(R.id.option3);
        option4 = view.findViewById(R.id.option4);
        option5 = view.findViewById(R.id.option5);
        option6 = view.findViewById(R.id.option6);

        img_question = view.findViewById(R.id.img_question);
        img_option1 = view.findViewById(R.id.img_option1);
        img_option2 = view.findViewById(R.id.img_option2);
        img_option3 = view.findViewById(R.id.img_option3);
        img_option4 = view.findViewById(R.id.img_option4);
        img_option5 = view.findViewById(R.id.img_option5);
        img_option6 = view.findViewById(R.id.img_option6);

        // Each row passes its slot number 1 to 6, not an option number. settingOptionsUI
        // translates the slot through optionMenu, so these taps depend on settingOptions having
        // filled that list.
        layout_option1.setOnClickListener(view1 -> new settingOptionsUI().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1));
        layout_option2.setOnClickListener(view1 -> new settingOptionsUI().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2));
        layout_option3.setOnClickListener(view1 -> new settingOptionsUI().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3));
        layout_option4.setOnClickListener(view1 -> new settingOptionsUI().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 4));
        layout_option5.setOnClickListener(view1 -> new settingOptionsUI().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 5));
        layout_option6.setOnClickListener(view1 -> new settingOptionsUI().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 6));

        // getArguments() is assumed non-null here, which holds when the fragment comes from
        // newInstance.
        quesNo = getArguments().getInt("position", 0) + 1;

        optionMenu = new ArrayList<>();
        languageIds = new ArrayList<>();
        customAlert = new CustomAlert();
        startActivity = (TestStartActivity) getActivity();
        database = new MasterDatabase(startActivity);

        // Started last so that optionMenu, languageIds, the alert helper, the activity and the
        // database all exist before any task uses them.
        new initialize().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, quesNo);

        return view;
    }

    /**
     * Tints the review icon with one colour when the question is marked for review and another
     * when it is not.
     */
    private void settingReviewUI(boolean isReview) {
        if (isReview) {
            imageReview.setColorFilter(Color.parseColor("#FF9800"));
        } else {
            imageReview.setColorFilter(Color.parseColor("#989898"));
        }
    }

    /**
     * Moves on without writing anything, because the chosen option is already stored the moment a
     * row is tapped.
     */
    private void saveAndNext() {
        startActivity.showNextQuestion();
    }

    /**
     * The activity's buttons are shared, and each setOnClickListener call replaces the earlier
     * handler. The most recently resumed fragment therefore owns them, and each handler is bound
     * to that fragment's quesNo.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Restarts the stopwatch from the stored seconds each time the fragment returns, so the
        // time shown follows the database rather than the paused Chronometer.
        new resumeTimer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, quesNo);

        // Set here instead of in onCreateView, so selections made while building the spinner in
        // initialize come before this listener is in place, at least on the first load.
        languageDropdown.setOnItemSelectedListener(languageChange);
        imageReview.setOnClickListener(view -> new setReview().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, quesNo));
        startActivity.btn_pause.setOnClickListener(view -> new setExamPaused().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, quesNo));
        startActivity.btn_clear.setOnClickListener(view -> new clearSelection().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, quesNo));
        startActivity.btn_markReview.setOnClickListener(view -> new markAndNext().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, quesNo));
        startActivity.btn_saveNext.setOnClickListener(view -> saveAndNext());
    }

    /**
     * Stopping only freezes the display; the stopwatch is not written back to the database here.
     */
    @Override
    public void onPause() {
        super.onPause();

        timer.stop();
    }

    /**
     * Passes the id of the chosen spinner entry to the activity; the position indexes languageIds,
     * which lines up with the adapter's name list.
     */
    private final AdapterView.OnItemSelectedListener languageChange = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            startActivity.updateLanguage(languageIds.get(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Records the option shown in a display slot and highlights that row. Slot 0 stands for
     * "none": it stores option 0 with the flag false and leaves every row unhighlighted.
     */
    private class settingOptionsUI extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... pos) {
            // Translates slot to option number, for example slot 2 with optionMenu [0,3,4,2]
            // stores option 4. The third argument is true for any real slot.
            database.setSelectedOption(quesNo, optionMenu.get(pos[0]), pos[0] != 0);
            return pos[0];
        }

        @Override
        protected void onPostExecute(Integer pos) {
            super.onPostExecute(pos);

            // Clears all six backgrounds first so that only one row, or none for slot 0, is
            // highlighted afterwards.
            layout_option1.setBackgroundResource(0);
            layout_option2.setBackgroundResource(0);
            layout_option3.setBackgroundResource(0);
            layout_option4.setBackgroundResource(0);
            layout_option5.setBackgroundResource(0);
            layout_option6.setBackgroundResource(0);

            switch (pos) {
                case 1:
                    layout_option1.setBackground(startActivity.getDrawable(R.drawable.test_option_select));
                    break;
                case 2:
                    layout_option2.setBackground(startActivity.getDrawable(R.drawable.test_option_select));
                    break;
                case 3:
                    layout_option3.setBackground(startActivity.getDrawable(R.drawable.test_option_select));
                    break;
                case 4:
                    layout_option4.setBackground(startActivity.getDrawable(R.drawable.test_option_select));
                    break;
                case 5:
                    layout_option5.setBackground(startActivity.getDrawable(R.drawable.test_option_select));
                    break;
                case 6:
                    layout_option6.setBackground(startActivity.getDrawable(R.drawable.test_option_select));
            }
        }
    }

    /**
     * Lays the question's options into the six rows in the order stored for this question and then
     * restores the previously chosen one. It runs after settingExamQuestion has picked the
     * language version passed in.
     */
    private class settingOptions extends AsyncTask<Void, Void, String> {
        private final QuestionStatsTable question;
        private String options;
        private int selectedOption;

        settingOptions(QuestionStatsTable question) {
            this.question = question;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The stored order is a comma-separated list of option numbers such as "3,1,4,2". The
            // selected option is stored as an option number, not a slot.
            options = database.getOptions(quesNo);
            selectedOption = database.getSelectedOption(quesNo);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            //For No Option Selected
            optionMenu.add(0);
            // Slots are filled in the order of this list, so the stored order rather than the
            // option numbering decides which row shows which option.
            String[] optionArray = options.split(",");
            int optionPos = 0;
            // Any entry other than "1" to "6" leaves both strings empty, so it is skipped like an
            // empty option.
            for (String opt : optionArray) {
                String txtOption = "", imgOption = "";
                switch (opt) {
                    case "1":
                        txtOption = question.getOption1();
                        imgOption = question.getImgOption1();
                        break;
                    case "2":
                        txtOption = question.getOption2();
                        imgOption = question.getImgOption2();
                        break;
                    case "3":
                        txtOption = question.getOption3();
                        imgOption = question.getImgOption3();
                        break;
                    case "4":
                        txtOption = question.getOption4();
                        imgOption = question.getImgOption4();
                        break;
                    case "5":
                        txtOption = question.getOption5();
                        imgOption = question.getImgOption5();
                        break;
                    case "6":
                        txtOption = question.getOption6();
                        imgOption = question.getImgOption6();
                }

                // A text or image counts as present only when it is non-null, non-empty and not
                // the literal string "null".
                boolean isTextOptionAvail = (txtOption != null && txtOption.length() > 0 && !txtOption.equals("null"));
                boolean isImageOptionAvail = (imgOption != null && imgOption.length() > 0 && !imgOption.equals("null"));

                // optionPos counts only present options, so empty options leave no gaps. With
                // "3,1,4,2" and option 1 empty, options 3, 4 and 2 fill slots 1, 2 and 3.
                if (isTextOptionAvail || isImageOptionAvail) {
                    optionPos++;
                    optionMenu.add(Integer.parseInt(opt));
                    // Each case shows its row and then shows or hides the text and image parts
                    // separately. A part is hidden only when its value is exactly "null".
                    switch (optionPos) {
                        case 1:
                            layout_option1.setVisibility(View.VISIBLE);
                            if (txtOption.equals("null")) {
                                option1.setVisibility(View.GONE);
                            } else {
                                option1.setVisibility(View.VISIBLE);
                                // The flag-taking fromHtml overload exists from API 24 on; older
                                // devices use the single-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    option1.setText(Html.fromHtml(txtOption, Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    option1.setText(Html.fromHtml(txtOption));
                                }
                            }
                            if (imgOption.equals("null")) {
                                img_option1.setVisibility(View.GONE);
                            } else {
                                img_option1.setVisibility(View.VISIBLE);
                                // Loads the option image from its stored location into the row,
                                // showing the loading drawable until it arrives and caching with
                                // Glide's automatic disk strategy.
                                Glide
                                        .with(startActivity)
                                        .load(imgOption)
                                        .placeholder(R.drawable.loading)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .into(img_option1);
                            }
                            break;
                        case 2:
                            layout_option2.setVisibility(View.VISIBLE);
                            if (txtOption.equals("null")) {
                                option2.setVisibility(View.GONE);
                            } else {
                                option2.setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    option2.setText(Html.fromHtml(txtOption, Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    option2.setText(Html.fromHtml(txtOption));
                                }
                            }
                            if (imgOption.equals("null")) {
                                img_option2.setVisibility(View.GONE);
                            } else {
                                img_option2.setVisibility(View.VISIBLE);
                                Glide
                                        .with(startActivity)
                                        .load(imgOption)
                                        .placeholder(R.drawable.loading)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .into(img_option2);
                            }
                            break;
                        case 3:
                            layout_option3.setVisibility(View.VISIBLE);
                            if (txtOption.equals("null")) {
                                option3.setVisibility(View.GONE);
                            } else {
                                option3.setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    option3.setText(Html.fromHtml(txtOption, Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    option3.setText(Html.fromHtml(txtOption));
                                }
                            }
                            if (imgOption.equals("null")) {
                                img_option3.setVisibility(View.GONE);
                            } else {
                                img_option3.setVisibility(View.VISIBLE);
                                Glide
                                        .with(startActivity)
                                        .load(imgOption)
                                        .placeholder(R.drawable.loading)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .into(img_option3);
                            }
                            break;
                        case 4:
                            layout_option4.setVisibility(View.VISIBLE);
                            if (txtOption.equals("null")) {
                                option4.setVisibility(View.GONE);
                            } else {
                                option4.setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    option4.setText(Html.fromHtml(txtOption, Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    option4.setText(Html.fromHtml(txtOption));
                                }
                            }
                            if (imgOption.equals("null")) {
                                img_option4.setVisibility(View.GONE);
                            } else {
                                img_option4.setVisibility(View.VISIBLE);
                                Glide
                                        .with(startActivity)
                                        .load(imgOption)
                                        .placeholder(R.drawable.loading)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .into(img_option4);
                            }
                            break;
                        case 5:
                            layout_option5.setVisibility(View.VISIBLE);
                            if (txtOption.equals("null")) {
                                option5.setVisibility(View.GONE);
                            } else {
                                option5.setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    option5.setText(Html.fromHtml(txtOption, Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    option5.setText(Html.fromHtml(txtOption));
                                }
                            }
                            if (imgOption.equals("null")) {
                                img_option5.setVisibility(View.GONE);
                            } else {
                                img_option5.setVisibility(View.VISIBLE);
                                Glide
                                        .with(startActivity)
                                        .load(imgOption)
                                        .placeholder(R.drawable.loading)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .into(img_option5);
                            }
                            break;
                        case 6:
                            layout_option6.setVisibility(View.VISIBLE);
                            if (txtOption.equals("null")) {
                                option6.setVisibility(View.GONE);
                            } else {
                                option6.setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    option6.setText(Html.fromHtml(txtOption, Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    option6.setText(Html.fromHtml(txtOption));
                                }
                            }
                            if (imgOption.equals("null")) {
                                img_option6.setVisibility(View.GONE);
                            } else {
                                img_option6.setVisibility(View.VISIBLE);
                                Glide
                                        .with(startActivity)
                                        .load(imgOption)
                                        .placeholder(R.drawable.loading)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .into(img_option6);
                            }
                    }
                }
            }

            // Converts the saved option number back to its slot. With optionMenu [0,3,4,2] and
            // saved option 4, indexOf gives 2; a saved 0 gives slot 0, meaning no highlight. The
            // task also writes that value back to the database.
            new settingOptionsUI().executeOnExecutor(THREAD_POOL_EXECUTOR, optionMenu.indexOf(selectedOption));
        }
    }

    /**
     * First task of the chain: collects language ids and names and the review flag on a pool
     * thread, then fills the spinner and starts settingExamQuestion.
     */
    private class initialize extends AsyncTask<Integer, Void, String> {
        private boolean isReview;
        private List<String> languageNames;
        private int quesNumber;

        @Override
        protected String doInBackground(Integer... quesNo) {
            languageNames = new ArrayList<>();
            quesNumber = quesNo[0];
            // Looks up the question id for this number and loads every stored row for it, one per
            // language.
            questionItems = database.getQuestions(database.getQuestionId(quesNumber));
            for (QuestionStatsTable question : questionItems) {
                languageIds.add(question.getLangId());
                // In single-language exams the loop stops after the first row, so only one
                // language id is recorded and the spinner has one entry.
                if (!MainConstant.Exam_MultiLanguage) {
                    break;
                }
            }
            // Names are fetched in the same order as the ids, keeping the two lists parallel for
            // the adapter.
            for (String languageId : languageIds) {
                languageNames.add(database.getLanguageName(languageId));
            }
            isReview = database.getReview(quesNumber);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(startActivity, R.layout.testangle_spinner_item, languageNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            languageDropdown.setAdapter(adapter);
            // Prefers the exam-wide language chosen in the activity and falls back to the first
            // entry when this question lacks it.
            if (languageIds.contains(startActivity.examLang)) {
                languageDropdown.setSelection(languageIds.indexOf(startActivity.examLang));
            } else {
                languageDropdown.setSelection(0);
            }

            //Setting Questions
            new settingExamQuestion(
                    languageIds.get(languageDropdown.getSelectedItemPosition()),
                    quesNumber
            ).executeOnExecutor(THREAD_POOL_EXECUTOR);
            // Runs straight away on the main thread, without waiting for the question task started
            // above.
            settingReviewUI(isReview);
        }
    }

    /**
     * Chooses the question row for a language, fills in the question text, image and marks, and
     * sets the stopwatch base before starting settingOptions.
     */
    private class settingExamQuestion extends AsyncTask<Void, Void, String> {
        private final String langId;
        private final int quesNumber;
        private int dataBaseTimeTaken;

        settingExamQuestion(String langId, int quesNumber) {
            this.langId = langId;
            this.quesNumber = quesNumber;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stored time is in whole seconds, as shown by the multiplication by 1000 where the
            // base is set.
            dataBaseTimeTaken = database.getTimeTaken(quesNumber);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Starts with the first row and switches only if it finds a row whose language
            // matches; with no match, the first row is shown.
            QuestionStatsTable question = questionItems.get(0);
            if (!question.getLangId().equals(langId)) {
                for (QuestionStatsTable questionItem : questionItems) {
                    if (langId.equals(questionItem.getLangId())) {
                        question = questionItem;
                        break;
                    }
                }
            }

            // Shows the one-based number, matching the quesNumber used for the database reads.
            txt_quesNo.setText(String.valueOf(quesNo));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txt_question.setText(Html.fromHtml(question.getQuestion(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                txt_question.setText(Html.fromHtml(question.getQuestion()));
            }
            // An image is shown only when the stored value is not the literal "null".
            if (question.getImgQuestion().equals("null")) {
                img_question.setVisibility(View.GONE);
            } else {
                img_question.setVisibility(View.VISIBLE);
                Glide
                        .with(startActivity)
                        .load(question.getImgQuestion())
                        .placeholder(R.drawable.loading)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(img_question);
            }
            txt_marks.setText(String.format("+ %s", question.getMarks()));
            txt_negative_marks.setText(String.format("- %s", question.getNegativeMarks()));
            // Sets the base so that the Chronometer already reads the stored time, for example 45
            // stored seconds gives a base 45000 ms in the past, displayed as 00:45.
            timer.setBase(SystemClock.elapsedRealtime() - dataBaseTimeTaken * 1000);

            //Setting Options
            new settingOptions(question).executeOnExecutor(THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Flips the stored review flag and returns the old value, so the icon is tinted with the
     * negated value, the new state.
     */
    private class setReview extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... quesNos) {
            // Read and write are separate calls, and tasks run on a thread pool, so two quick taps
            // may both read the same old value.
            boolean wasReview = database.getReview(quesNos[0]);
            database.setReview(quesNos[0], !wasReview);
            return wasReview;
        }

        @Override
        protected void onPostExecute(Boolean wasReview) {
            super.onPostExecute(wasReview);
            settingReviewUI(!wasReview);
        }
    }

    /**
     * Reads the stored seconds before showing the pause dialog, so that resuming can restart the
     * stopwatch from that figure.
     */
    private class setExamPaused extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... quesNos) {
            return database.getTimeTaken(quesNos[0]);
        }

        @Override
        protected void onPostExecute(final Integer dataBaseTimeTaken) {
            super.onPostExecute(dataBaseTimeTaken);
            // Both the exam countdown and this question's stopwatch are stopped while the dialog
            // is shown. With no timer left, the activity's onResume does not start it behind the
            // dialog.
            if (startActivity.countDownTimer != null) startActivity.countDownTimer.cancel();
            startActivity.countDownTimer = null;
            timer.stop();
            // Opens the alert and then changes its buttons, so customAlert.dialog must already
            // exist once success returns.
            customAlert.success(startActivity, "Exam has been Paused!");
            customAlert.dialog.setConfirmText("Resume Now");
            customAlert.dialog.setCancelText("Exit");
            // Resume restarts the activity's countdown and sets the stopwatch from the seconds
            // read when pause was pressed, so time spent in the dialog is not added.
            customAlert.dialog.setConfirmClickListener(sweetAlertDialog -> {
                startActivity.startCountDown();
                //For Starting Timer From Database
                timer.setBase(SystemClock.elapsedRealtime() - dataBaseTimeTaken * 1000);
                timer.start();
                customAlert.dialog.dismiss();
            });
            // Exit closes the dialog and finishes the whole activity, ending the exam screen.
            customAlert.dialog.setCancelClickListener(sweetAlertDialog -> {
                customAlert.dialog.dismiss();
                startActivity.finish();
            });
        }
    }

    /**
     * Started from onResume; reads the stored seconds for this question and restarts the stopwatch
     * from them.
     */
    private class resumeTimer extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... quesNo) {
            return database.getTimeTaken(quesNo[0]);
        }

        @Override
        protected void onPostExecute(Integer databaseTimeTaken) {
            super.onPostExecute(databaseTimeTaken);

            //For Starting Timer From Database
            timer.setBase(SystemClock.elapsedRealtime() - databaseTimeTaken * 1000);
            // start() only resumes counting; the visible time comes from the base set just above.
            timer.start();
        }
    }

    /**
     * Clears both the review mark and the chosen option for this question.
     */
    private class clearSelection extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... quesNos) {
            database.setReview(quesNos[0], false);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            settingReviewUI(false);
            // Slot 0 stores option 0 with the flag false and removes every row highlight.
            new settingOptionsUI().executeOnExecutor(THREAD_POOL_EXECUTOR, 0);
        }
    }

    /**
     * Marks the question for review and then moves on, as one action.
     */
    private class markAndNext extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... quesNos) {
            database.setReview(quesNos[0], true);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            settingReviewUI(true);
            // Called only after the write has finished, so the flag is already stored when the
            // next question appears.
            startActivity.showNextQuestion();
        }
    }
}
