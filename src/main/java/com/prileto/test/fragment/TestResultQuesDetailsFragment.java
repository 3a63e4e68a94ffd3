/*
 * Shows one answered question from a test result: its text and image, marks and negative marks,
 * time spent, explanation, and up to six options, with the correct option and a wrong pick
 * highlighted. newInstance packs one stats row into the fragment arguments. onCreateView fills
 * what those arguments give, hides all six option rows, and starts showQuestions on the thread
 * pool. That task loads every language row for the question in the background, picks one row on
 * the main thread, and fills the other views from it. The task is kept in a field so that
 * onDestroyView can cancel it before its result reaches views that no longer exist.
 */
package com.prileto.test.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.QuestionStatsTable;
import com.prileto.util.MainConstant;

import java.util.List;
import java.util.Locale;

public class TestResultQuesDetailsFragment extends Fragment {

    /**
     * View references bound once by initializeViews; they are valid only between onCreateView and
     * onDestroyView.
     */
    private TextView quesNo, txt_marks, txt_negativeMarks, txt_timeTaken, txt_correct;
    private TextView txt_question, txt_solution, option1, option2, option3, option4, option5, option6;
    /**
     * The numbered option rows, texts and images are display slots, not stored option numbers:
     * slot 1 is the first option that has content, whatever its number.
     */
    private RelativeLayout layout_option1, layout_option2, layout_option3, layout_option4, layout_option5, layout_option6;
    private ImageView img_question, img_option1, img_option2, img_option3, img_option4, img_option5, img_option6, img_explanation;
    /**
     * Assigned on every onCreateView, so onDestroyView always finds the task started for the
     * current view.
     */
    private showQuestions showQuestions;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * per-question data therefore travels in the arguments Bundle rather than in constructor
     * parameters.
     */
    public TestResultQuesDetailsFragment() {

    }

    /**
     * Copies only the six values onCreateView needs into the arguments, so a recreated fragment
     * rebuilds the same screen. The key strings here must match the ones read in onCreateView
     * exactly.
     */
    static TestResultQuesDetailsFragment newInstance(QuestionStatsTable item) {
        TestResultQuesDetailsFragment fragment = new TestResultQuesDetailsFragment();
        Bundle args = new Bundle();
        args.putString("QuestionId",item.getQuesId());
        args.putInt("QuesNo",item.getQuesNo());
        args.putInt("TimeTaken",item.getTimeTaken());
        args.putString("Options",item.getOptions());
        args.putInt("OptionSelected",item.getOptionSelected());
        args.putInt("CorrectAnswer",item.getCorrectAnswer());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_test_result_ques_details, container, false);

        initializeViews(rootView);

        // Reads the values stored by newInstance; a missing int key reads as 0, which the task
        // treats as no selection.
        Bundle bundle = this.getArguments();
        String questionId = bundle.getString("QuestionId");
        int optionSelected = bundle.getInt("OptionSelected");
        int correctAnswer = bundle.getInt("CorrectAnswer");
        String options = bundle.getString("Options");

        int quesNumber = bundle.getInt("QuesNo");
        quesNo.setText(String.valueOf(quesNumber));

        // All option rows start hidden; the task shows only the slots it fills, so unused slots
        // stay hidden.
        layout_option1.setVisibility(View.GONE);
        layout_option2.setVisibility(View.GONE);
        layout_option3.setVisibility(View.GONE);
        layout_option4.setVisibility(View.GONE);
        layout_option5.setVisibility(View.GONE);
        layout_option6.setVisibility(View.GONE);

        // TimeTaken is in seconds and is split into minutes and seconds. For example, 125 gives
        // min 2 and sec 5, shown as "02:05". Minutes do not roll into hours, so 3700 shows as
        // "61:40".
        int time = bundle.getInt("TimeTaken");
        int min = time / 60;
        int sec = time % 60;

        String timeText = String.format(Locale.getDefault(),"%02d:%02d", min, sec);
        txt_timeTaken.setText(String.format("Time %s",timeText));

        // The task gets the option order, selection and correct answer as plain values, so it does
        // not read the Bundle again later.
        showQuestions=new showQuestions(options,questionId,optionSelected,correctAnswer);
        // THREAD_POOL_EXECUTOR runs this load in parallel with other AsyncTasks instead of queuing
        // it behind them on the default serial executor.
        showQuestions.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) does not interrupt a query that is already running, but a cancelled
        // AsyncTask delivers its result to onCancelled instead of onPostExecute. That keeps the
        // task from writing to views of a destroyed layout.
        showQuestions.cancel(false);
    }

    /**
     * Must run before any field below is used; onCreateView calls it right after inflating and
     * before it sets any text.
     */
    private void initializeViews(View rootView) {
        quesNo = rootView.findViewById(R.id.quesNo);
        txt_marks = rootView.findViewById(R.id.txt_marks);
        txt_negativeMarks = rootView.findViewById(R.id.txt_negativeMarks);
        txt_timeTaken = rootView.findViewById(R.id.txt_timeTaken);

        txt_question = rootView.findViewById(R.id.txt_question);
        txt_correct = rootView.findViewById(R.id.txt_correct);
        txt_solution = rootView.findViewById(R.id.txt_solution);

        layout_option1 = rootView.findViewById(R.id.layout_option1);
        layout_option2 = rootView.findViewById(R.id.layout_option2);
        layout_option3 = rootView.findViewById(R.id.layout_option3);
        layout_option4 = rootView.findViewById(R.id.layout_option4);
        layout_option5 = rootView.findViewById(R.id.layout_option5);
        layout_option6 = rootView.findViewById(R.id.layout_option6);

        option1 = rootView.findViewById(R.id.option1);
        option2 = rootView.findViewById(R.id.option2);
        option3 = rootView.findViewById(R.id.option3);
        option4 = rootView.findViewById(R.id.option4);
        option5 = rootView.findViewById(R.id.option5);
        option6 = rootView.findViewById(R.id.option6);

        img_question = rootView.findViewById(R.id.img_question);
        img_option1 = rootView.findViewById(R.id.img_option1);
        img_option2 = rootView.findViewById(R.id.img_option2);
        img_option3 = rootView.findViewById(R.id.img_option3);
        img_option4 = rootView.findViewById(R.id.img_option4);
        img_option5 = rootView.findViewById(R.id.img_option5);
        img_option6 = rootView.findViewById(R.id.img_option6);

        img_explanation = rootView.findViewById(R.id.img_explanation);
    }

    /**
     * Marks the option in display slot pos with the correct or incorrect background.
     */
    private void settingOptionsUI(int pos, boolean isCorrect) {
        Drawable drawable;
        if (isCorrect)
            drawable = requireActivity().getDrawable(R.drawable.test_result_option_correct);
        else
            drawable = requireActivity().getDrawable(R.drawable.test_result_option_incorrect);

        // A pos outside 1 to 6 matches no case and changes nothing.
        switch (pos) {
            case 1: layout_option1.setBackground(drawable); break;
            case 2: layout_option2.setBackground(drawable); break;
            case 3: layout_option3.setBackground(drawable); break;
            case 4: layout_option4.setBackground(drawable); break;
            case 5: layout_option5.setBackground(drawable); break;
            case 6: layout_option6.setBackground(drawable); break;
        }
    }

    /**
     * Loads the question rows off the main thread and fills the question, explanation, marks
     * colours and option slots once they arrive.
     */
    private class showQuestions extends AsyncTask<Void, Void, List<QuestionStatsTable>> {
        /**
         * Final values captured when the task is built in onCreateView; the task only reads them.
         */
        private final String questionId, options;
        private final int selected;
        private final int correct;

        showQuestions(String options, String questionId, int selectedOption, int correctAnswer) {
            this.options = options;
            this.questionId = questionId;
            selected = selectedOption;
            correct = correctAnswer;
        }

        @Override
        protected List<QuestionStatsTable> doInBackground(Void... params) {
            // getActivity() is read on the worker thread. The task is cancelled when the view is
            // destroyed, so a task still queued then never runs.
            return new MasterDatabase(getActivity()).getQuestions(questionId);
        }

        @Override
        protected void onPostExecute(List<QuestionStatsTable> ques) {
            // onPostExecute uses requireActivity() for drawables and Glide. A load that finishes
            // after the view is destroyed was cancelled there and does not reach this.
            super.onPostExecute(ques);

            // The first row is the fallback when no row has the default language id.
            QuestionStatsTable item = ques.get(0);

            // The loop stops at the first row in the default language, so if several rows share
            // that id, the earliest one wins.
            for (QuestionStatsTable q : ques) {
                if (MainConstant.Default_Language_Id.equals(q.getLangId())) {
                    item = q;
                    break;
                }
            }

            // From Android N the flagged overload of Html.fromHtml is used; older versions only
            // have the single-argument form. Each HTML field below is handled the same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                txt_question.setText(Html.fromHtml(item.getQuestion(),Html.FROM_HTML_MODE_COMPACT));
            else
                txt_question.setText(Html.fromHtml(item.getQuestion()));

            // A missing image is stored as the literal text "null", so the check compares against
            // that string.
            if (item.getImgQuestion().equals("null"))
                img_question.setVisibility(View.GONE);
            else {
                // Glide shows the loading drawable until the image arrives and caches it on disk
                // under its automatic strategy.
                img_question.setVisibility(View.VISIBLE);
                Glide.with(requireActivity())
                        .load(item.getImgQuestion())
                        .placeholder(R.drawable.loading)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(img_question);
            }

            // Marks and negative marks are set as text here; only their colours depend on the
            // answer below.
            txt_marks.setText(String.valueOf(item.getMarks()));
            txt_negativeMarks.setText(String.valueOf(item.getNegativeMarks()));

            // A literal "null" explanation clears the solution text instead of showing the word.
            if(item.getExplanation().equals("null"))
                txt_solution.setText("");
            else
                txt_solution.setText(item.getExplanation());

            if (item.getImgExplanation().equals("null"))
                img_explanation.setVisibility(View.GONE);
            else {
                img_explanation.setVisibility(View.VISIBLE);
                Glide.with(requireActivity())
                        .load(item.getImgExplanation())
                        .placeholder(R.drawable.loading)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(img_explanation);
            }

            // A selection of 0 or less means no answer was recorded, and every colour keeps its
            // layout default. Otherwise a correct pick colours the marks text and the
            // question-number badge with one colour, and a wrong pick colours the negative marks
            // and the badge with another.
            if (selected > 0) {
                if (selected == correct) {
                    txt_marks.setTextColor(Color.parseColor("#4CAF50"));
                    quesNo.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#4CAF50")));
                }
                else {
                    txt_negativeMarks.setTextColor(Color.parseColor("#F44336"));
                    quesNo.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#F44336")));
                }
            }

            // options lists the option numbers in display order; pos is the shown slot of each available option
            String[] optionOrder = options.split(",");
            int pos=0;

            for (String option : optionOrder) {

                // Both strings start empty, so a token that matches no case below is treated as an
                // option with no content.
                String optionTxt = "", imageTxt = "";

                // Tokens are matched exactly, so a token with spaces, such as " 2", matches no
                // case and that option is skipped.
                switch (option) {
                    case "1":
                        optionTxt = item.getOption1();
                        imageTxt = item.getImgOption1();
                        break;
                    case "2":
                        optionTxt = item.getOption2();
                        imageTxt = item.getImgOption2();
                        break;
                    case "3":
                        optionTxt = item.getOption3();
                        imageTxt = item.getImgOption3();
                        break;
                    case "4":
                        optionTxt = item.getOption4();
                        imageTxt = item.getImgOption4();
                        break;
                    case "5":
                        optionTxt = item.getOption5();
                        imageTxt = item.getImgOption5();
                        break;
                    case "6":
                        optionTxt = item.getOption6();
                        imageTxt = item.getImgOption6();
                        break;
                }

                // An option counts as present when its text or image is non-null, not empty and
                // not the literal "null"; either one is enough to give it a slot.
                boolean isTextOptionAvail = optionTxt != null && optionTxt.length() > 0 && !optionTxt.equals("null");
                boolean isImageOptionAvail = imageTxt != null && imageTxt.length() > 0 && !imageTxt.equals("null");

                if (isTextOptionAvail || isImageOptionAvail) {

                    // pos counts only options that have text or an image, so empty options leave
                    // no gap in the shown slots. With options "1,2,3" and option 2 empty, option 3
                    // appears in slot 2.
                    pos = pos + 1;

                    // The parse is safe here because only the tokens "1" to "6" can reach this
                    // point with content. A wrong pick gets the incorrect background; when the
                    // pick is correct, only the correct background below is applied.
                    if (Integer.parseInt(option) == selected && selected != correct)
                        settingOptionsUI(pos, false);

                    if (Integer.parseInt(option) == correct) {
                        // This shows the display slot, not the stored option number. For example,
                        // with options "3,1,2,4", all available, and correct = 1, the label reads
                        // "2" because option 1 is shown second.
                        txt_correct.setText(String.valueOf(pos));
                        // If the same slot got the incorrect background just above, this call
                        // replaces it, but that cannot happen because the two conditions exclude
                        // each other.
                        settingOptionsUI(pos, true);
                    }

                    // Each case shows its slot row, then fills its text and image views
                    // independently, so an option can show text only, image only, or both. A slot
                    // number above 6 matches no case, and the option is not shown.
                    switch (pos) {
                        case 1:
                            layout_option1.setVisibility(View.VISIBLE);
                            // The text view is hidden only for the literal "null"; an empty string
                            // still leaves a visible, empty text view beside an image.
                            if (optionTxt.equals("null"))
                                option1.setVisibility(View.GONE);
                            else {
                                option1.setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    option1.setText(Html.fromHtml(optionTxt, Html.FROM_HTML_MODE_COMPACT));
                                else
                                    option1.setText(Html.fromHtml(optionTxt));
                            }

                            // The image view follows the same literal "null" rule, hiding the
                            // image while the row itself stays visible.
                            if (imageTxt.equals("null"))
                                img_option1.setVisibility(View.GONE);
                            else {
                                img_option1.setVisibility(View.VISIBLE);
                                Glide.with(requireActivity())
                                        .load(imageTxt)
                                        .placeholder(R.drawable.loading)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .into(img_option1);
                            }
                            break;

                        // Slot 2 repeats the slot 1 logic with the second set of views; slots 3 to
                        // 6 below do the same with their own views.
                        case 2:
                            layout_option2.setVisibility(View.VISIBLE);
                            if (optionTxt.equals("null"))
                                option2.setVisibility(View.GONE);
                            else {
                                option2.setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    option2.setText(Html.fromHtml(optionTxt, Html.FROM_HTML_MODE_COMPACT));
                                else
                                    option2.setText(Html.fromHtml(optionTxt));
                            }

                            if (imageTxt.equals("null"))
                                img_option2.setVisibility(View.GONE);
                            else {
                                img_option2.setVisibility(View.VISIBLE);
                                Glide.with(requireActivity())
                                        .load(imageTxt)
                                        .placeholder(R.drawable.loading)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .into(img_option2);
                            }
                            break;

                        // Slot 3 is filled by the third option that has content, which may be any
                        // of the stored options "1" to "6".
                        case 3:
                            layout_option3.setVisibility(View.VISIBLE);
                            if (optionTxt.equals("null"))
                                option3.setVisibility(View.GONE);
                            else {
                                option3.setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    option3.setText(Html.fromHtml(optionTxt, Html.FROM_HTML_MODE_COMPACT));
                                else
                                    option3.setText(Html.fromHtml(optionTxt));
                            }

                            if (imageTxt.equals("null"))
                                img_option3.setVisibility(View.GONE);
                            else {
                                img_option3.setVisibility(View.VISIBLE);
                                Glide.with(requireActivity())
                                        .load(imageTxt)
                                        .placeholder(R.drawable.loading)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .into(img_option3);
                            }
                            break;

                        case 4:
                            layout_option4.setVisibility(View.VISIBLE);
                            if (optionTxt.equals("null"))
                                option4.setVisibility(View.GONE);
                            else {
                                option4.setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    option4.setText(Html.fromHtml(optionTxt, Html.FROM_HTML_MODE_COMPACT));
                                else
                                    option4.setText(Html.fromHtml(optionTxt));
                            }

                            if (imageTxt.equals("null"))
                                img_option4.setVisibility(View.GONE);
                            else {
                                img_option4.setVisibility(View.VISIBLE);
                                Glide.with(requireActivity())
                                        .load(imageTxt)
                                        .placeholder(R.drawable.loading)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .into(img_option4);
                            }
                            break;

                        // Slots 5 and 6 fill only when the order string lists at least five or six
                        // options that have content.
                        case 5:
                            layout_option5.setVisibility(View.VISIBLE);
                            if (optionTxt.equals("null"))
                                option5.setVisibility(View.GONE);
                            else {
                                option5.setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    option5.setText(Html.fromHtml(optionTxt, Html.FROM_HTML_MODE_COMPACT));
                                else
                                    option5.setText(Html.fromHtml(optionTxt));
                            }

                            if (imageTxt.equals("null"))
                                img_option5.setVisibility(View.GONE);
                            else {
                                img_option5.setVisibility(View.VISIBLE);
                                Glide.with(requireActivity())
                                        .load(imageTxt)
                                        .placeholder(R.drawable.loading)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .into(img_option5);
                            }
                            break;

                        // Last slot: with six available options listed, the sixth one in display
                        // order lands here.
                        case 6:
                            layout_option6.setVisibility(View.VISIBLE);
                            if (optionTxt.equals("null"))
                                option6.setVisibility(View.GONE);
                            else {
                                option6.setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    option6.setText(Html.fromHtml(optionTxt, Html.FROM_HTML_MODE_COMPACT));
                                else
                                    option6.setText(Html.fromHtml(optionTxt));
                            }

                            if (imageTxt.equals("null"))
                                img_option6.setVisibility(View.GONE);
                            else {
                                // As in every slot, Glide is bound to the activity, so this load
                                // follows the activity lifecycle rather than the fragment's.
                                img_option6.setVisibility(View.VISIBLE);
                                Glide.with(requireActivity())
                                        .load(imageTxt)
                                        .placeholder(R.drawable.loading)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .into(img_option6);
                            }
                            break;
                    }
                }
            }
        }
    }
}
