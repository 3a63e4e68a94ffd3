/*
 * Shows the package's description from MainConstant.Package_Description in this tab as formatted
 * HTML, read afresh each time the view is built.
 */
package com.prileto.book;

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
 * Overview tab of BookDetailsActivity: the description of the package in MainConstant.
 */
public class BookDetailsOverviewFragment extends Fragment {

    public BookDetailsOverviewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_details_overview, container, false);
        TextView description = rootView.findViewById(R.id.book_description);
        // With no description set, the view keeps what the layout gives it; compact mode parts
        // block elements with single line breaks.
        if (MainConstant.Package_Description != null) {
            description.setText(HtmlCompat.fromHtml(MainConstant.Package_Description, HtmlCompat.FROM_HTML_MODE_COMPACT));
        }
        return rootView;
    }
}
