/*
 * Pages through a test one question per page, building a fresh TestStartFragment from each page
 * index; the page count is fixed when the adaptor is built.
 */
package com.prileto.test.adaptor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.prileto.test.fragment.TestStartFragment;

public class TestStartAdaptor extends FragmentStatePagerAdapter {
    private final int mNumOfQues;

    public TestStartAdaptor(FragmentManager fm, int numOfQues) {
        // Only the visible page reaches the resumed state, and neighbouring pages stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        mNumOfQues = numOfQues;
    }

    @Override
    public Fragment getItem(int position) {
        return TestStartFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return mNumOfQues;
    }
}
