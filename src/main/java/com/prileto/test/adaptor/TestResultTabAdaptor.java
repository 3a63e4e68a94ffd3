package com.prileto.test.adaptor;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.prileto.home.HomeTabAdapter;

/**
 * The tabs of the result screen: one page per fragment added, titled as given. The fragments are
 * kept and only detached when a page goes, so notifyDataSetChanged (every page reported as changed)
 * or setting this adapter again recreates their views, which then show the chosen language.
 */
public class TestResultTabAdaptor extends HomeTabAdapter {

    public TestResultTabAdaptor(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
