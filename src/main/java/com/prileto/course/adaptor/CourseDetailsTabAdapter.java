package com.prileto.course.adaptor;

import androidx.fragment.app.FragmentManager;

import com.prileto.home.HomeTabAdapter;

/**
 * The tabs of a course's details: one page per fragment added, titled as given. The screen sets a
 * new adapter to refresh: the pages already made are detached and attached again (so they stay
 * attached while their queries run), which makes their views, and so their queries, anew.
 */
public class CourseDetailsTabAdapter extends HomeTabAdapter {

    public CourseDetailsTabAdapter(FragmentManager fm) {
        super(fm);
    }
}
