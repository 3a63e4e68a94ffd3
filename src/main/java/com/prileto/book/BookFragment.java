/*
 * Hosts two pages, the book store and the free notes, in a ViewPager whose HomeTabAdapter also
 * supplies the tab titles, and it sets the toolbar title each time it resumes.
 */
package com.prileto.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prileto.R;
import com.prileto.home.HomeTabAdapter;
import com.prileto.main.activity.MainActivity;
import com.prileto.pdf.PdfFragment;

public class BookFragment extends Fragment {

    public BookFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book, container, false);

        TabLayout tabLayout = rootView.findViewById(R.id.tabLayout);
        ViewPager viewPager = rootView.findViewById(R.id.myViewPager);

        // The adapter must be in place before setupWithViewPager so the tabs are built from its
        // titles.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager ties the page fragments to this fragment's lifecycle instead
        // of the activity's.
        HomeTabAdapter adapter = new HomeTabAdapter(getChildFragmentManager());
        adapter.addFragment(new BookMainFragment(), "Buy Hard Copy");
        adapter.addFragment(new PdfFragment(), "Free Notes");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        // This runs on every resume, so returning from another screen restores the title; the cast
        // assumes the host is MainActivity.
        super.onResume();
        ((MainActivity) requireActivity()).setToolbarTitle("Book Store");
    }
}
