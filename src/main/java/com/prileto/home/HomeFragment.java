/*
 * Builds the home screen as a swipeable set of five tabs. The first is a general home page,
 * followed by four HomeCustomFragment pages that each list the packages of one tag. The pager is
 * filled before the TabLayout is linked to it, so the tab labels are taken from the titles given
 * to the adapter.
 */
package com.prileto.home;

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
import com.prileto.main.activity.MainActivity;

public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_home, viewGroup, false);

        TabLayout tabs = view.findViewById(R.id.tabLayout);
        ViewPager viewPager = view.findViewById(R.id.myViewPager);
        setupViewPager(viewPager);
        tabs.setupWithViewPager(viewPager);

        return view;
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager is used because the pages live inside this fragment.
        HomeTabAdapter adapter = new HomeTabAdapter(getChildFragmentManager());
        adapter.addFragment(new HomeMainFragment(), "HOME");
        // The first argument is the package tag that is queried; the second is the toolbar title
        // shown when that page resumes.
        adapter.addFragment(new HomeCustomFragment("HJSSC", "JSSC"),"JSSC");
        adapter.addFragment(new HomeCustomFragment("HJPSC", "JPSC"),"JPSC");
        adapter.addFragment(new HomeCustomFragment("HBPSC", "BPSC"),"BPSC");
        adapter.addFragment(new HomeCustomFragment("HBSSC", "BSSC"),"BSSC");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onResume() {

        super.onResume();

        ((MainActivity) requireActivity()).setToolbarTitle("Home");
    }
}
