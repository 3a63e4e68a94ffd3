package com.prileto.book;

import androidx.fragment.app.FragmentManager;

import com.prileto.home.HomeTabAdapter;

/**
 * The tab pages of BookDetailsActivity, in the order they are added, each with its tab title.
 * Only the page on screen is resumed.
 */
public class BookDetailsTabAdapter extends HomeTabAdapter {

    public BookDetailsTabAdapter(FragmentManager fm) {
        super(fm);
    }
}
