/*
 * Shows a list of question statistics as swipeable full-screen pages inside a dialog. The list and
 * the start position come only through the constructor and are not saved. When the framework
 * re-creates the fragment with the empty constructor, questions is null: onCreate dismisses the
 * dialog and onCreateView returns the bare layout without a pager. Otherwise each page is a
 * details fragment built from its list entry by a state-saving pager on the child fragment
 * manager. onStart then stretches the dialog's window to fill the screen.
 */
package com.prileto.test.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prileto.R;
import com.prileto.database.tables.QuestionStatsTable;

import java.util.List;

/**
 * A dialog of the given questions' details, one page each (TestResultQuesDetailsFragment), opening
 * at the tapped position; swiping moves to the neighbouring questions of the same list.
 */
public class TestResultQuesDialogFragment extends DialogFragment {

    /**
     * Held by reference; the pager's getItem and getCount read it directly, so its size sets the
     * number of pages.
     */
    private List<QuestionStatsTable> questions;
    private int position;

    /** Needed by the framework; a dialog recreated without its list closes itself. */
    public TestResultQuesDialogFragment() {
    }

    public TestResultQuesDialogFragment(List<QuestionStatsTable> questions, int position) {
        this.questions = questions;
        this.position = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allows state loss so that the close does not throw if the state is already saved.
        if (questions == null) dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_result_ques_dialog, container, false);
        // The dismissal is only queued, so the view is still built; without this guard getCount
        // would read a null list.
        if (questions == null) return view;
        ViewPager viewPager = view.findViewById(R.id.ques_viewPager);
        // On the child fragment manager, so the pages belong to this dialog and go with it; only
        // the page on screen is resumed.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int i) {
                return TestResultQuesDetailsFragment.newInstance(questions.get(i));
            }

            @Override
            public int getCount() {
                return questions.size();
            }
        });
        // False skips the scroll animation. For example, position 3 of 10 opens directly on the
        // fourth page, with its neighbours one swipe away.
        viewPager.setCurrentItem(position, false);
        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can return null, hence the checks before the window is sized.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
