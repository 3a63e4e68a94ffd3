package com.prileto.test.adaptor;

import androidx.fragment.app.FragmentManager;

import com.prileto.home.HomeTabAdapter;

/**
 * The tabs of a test series' screens: one page per fragment added, titled as given. The screens
 * set a new adapter to refresh: the pages already made are detached and attached again (so they
 * stay attached while their queries run), which makes their views, and so their queries, anew.
 */
public class TestDetailsTabAdapter extends HomeTabAdapter {

    public TestDetailsTabAdapter(FragmentManager fm) {
        super(fm);
    }
}
