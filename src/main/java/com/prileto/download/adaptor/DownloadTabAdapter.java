package com.prileto.download.adaptor;

import androidx.fragment.app.FragmentManager;

import com.prileto.course.adaptor.CourseDetailsTabAdapter;

/** The tabs of My Downloads (downloaded, in progress): one page per fragment added, titled as given. */
public class DownloadTabAdapter extends CourseDetailsTabAdapter {

    public DownloadTabAdapter(FragmentManager fm) {
        super(fm);
    }
}
