package com.prileto.test.fragment;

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
 * Overview tab of a test series not bought yet: its number of exams, its validity in days and its
 * description, from the package held in MainConstant.
 */
public class TestDetailsOverviewFragment extends Fragment {

    public TestDetailsOverviewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_details_overview, container, false);
        TextView exams = view.findViewById(R.id.txt_exams);
        TextView validity = view.findViewById(R.id.txt_validity);
        TextView description = view.findViewById(R.id.txt_description);

        exams.setText(getString(R.string.test_overview_exams, MainConstant.Package_Exams));
        validity.setText(getString(R.string.test_overview_validity, MainConstant.Package_Validity));
        if (MainConstant.Package_Description != null) {
            description.setText(HtmlCompat.fromHtml(MainConstant.Package_Description, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
        return view;
    }
}
