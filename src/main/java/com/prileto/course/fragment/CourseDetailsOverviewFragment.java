package com.prileto.course.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.prileto.R;
import com.prileto.util.MainConstant;

/**
 * Overview tab of a course not bought yet: its number of videos, its validity in days and its
 * description, from the package held in MainConstant.
 */
public class CourseDetailsOverviewFragment extends Fragment {

    public CourseDetailsOverviewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_details_overview, container, false);
        TextView videos = view.findViewById(R.id.txt_videos);
        TextView validity = view.findViewById(R.id.txt_validity);
        TextView description = view.findViewById(R.id.txt_description);

        videos.setText(getString(R.string.course_overview_videos, MainConstant.Package_Videos));
        validity.setText(getString(R.string.course_overview_validity, MainConstant.Package_Validity));
        if (MainConstant.Package_Description != null) {
            description.setText(HtmlCompat.fromHtml(MainConstant.Package_Description, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
        return view;
    }
}
