/*
 * Hosts the downloads screen: a tab strip over a pager. The finished-downloads page comes first
 * and the in-progress page second, each labelled with the title given to the tab adapter.
 */
package com.prileto.download.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prileto.R;
import com.prileto.download.adaptor.DownloadTabAdapter;
import com.prileto.main.activity.MainActivity;

public class DownloadFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_download, container, false);

        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        ViewPager viewPager = view.findViewById(R.id.myViewPager);

        setupViewPager(viewPager);

        tabLayout.setupWithViewPager(viewPager);

        return view;

    }

    private void setupViewPager(ViewPager viewPager) {
        // The pages are added through the child fragment manager, so they live inside this
        // fragment. setupWithViewPager runs after setAdapter, so the tabs take their titles from
        // this adapter.
        DownloadTabAdapter adapter = new DownloadTabAdapter(getChildFragmentManager());
        adapter.addFragment(new DownloadDownloadedFragment(), "DOWNLOADED");
        adapter.addFragment(new DownloadInProgressFragment(), "IN PROGRESS");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        // After the parent's resume, the toolbar title is set. The host must be a MainActivity, or
        // the cast throws ClassCastException.
        super.onResume();
        ((MainActivity) requireActivity()).setToolbarTitle("My Downloads");
    }
}
