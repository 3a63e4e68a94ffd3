package com.prileto.feed;

import androidx.fragment.app.FragmentManager;

import com.prileto.home.HomeTabAdapter;

/**
 * The Doubts tabs: pages and their titles in the order added. Only the page on screen is resumed,
 * so only its onResume sets the toolbar title.
 */
public class FeedTabAdapter extends HomeTabAdapter {

    public FeedTabAdapter(FragmentManager fm) {
        super(fm);
    }
}
