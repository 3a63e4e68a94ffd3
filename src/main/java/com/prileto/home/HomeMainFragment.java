/*
 * Builds the main home page as a banner slider followed by five package sections: best selling,
 * JSSC, test series, just launched and free classes. onCreateView inflates the layout once and
 * starts one AsyncTask per part. Each task reads its list from the shared MasterDatabase on a
 * background thread, then finds its own views in rootView and either fills its RecyclerView or
 * hides the section. Package taps, including banner taps resolved to a package by id, go through
 * viewPackage, which routes by type and purchase state. Each section's view-all link opens a
 * longer list through MainActivity.
 */
package com.prileto.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.book.BookDetailsActivity;
import com.prileto.course.activity.CourseDetailsActivity;
import com.prileto.course.activity.CourseSubjectsActivity;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.BannerTable;
import com.prileto.database.tables.PackageTable;
import com.prileto.main.activity.MainActivity;
import com.prileto.test.activity.TestDetailsActivity;
import com.prileto.test.activity.TestExamsActivity;
import com.prileto.test.fragment.TestAllFragment;
import com.prileto.util.MainConstant;
import com.smarteist.autoimageslider.SliderView;

import java.util.List;

public class HomeMainFragment extends Fragment {

    /**
     * One database instance is shared by all the loading tasks of this fragment; it is created
     * together with the view.
     */
    private MasterDatabase database;
    /**
     * Kept so that each task's onPostExecute can look up its own section inside the inflated
     * layout.
     */
    private View rootView;

    public HomeMainFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {

        rootView = layoutInflater.inflate(R.layout.fragment_home_main, viewGroup, false);
        database = new MasterDatabase(getActivity());

        // The loads run in parallel on the thread pool, not one after another, so sections fill in
        // whatever order their queries finish.
        new bannerSlider().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new bestSellingCourse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new jssc().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new test_series().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new just_launched().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new free_classes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return rootView;
    }

    private class bannerSlider extends AsyncTask<Void, Void, List<BannerTable>> {

        @Override
        protected List<BannerTable> doInBackground(Void... voids) {
            // Banners are read for the HOME screen key.
            return database.getBanner("HOME");
        }

        @Override
        protected void onPostExecute(List<BannerTable> bannerTableItems) {

            super.onPostExecute(bannerTableItems);

            SliderView sliderView = rootView.findViewById(R.id.imageSlider);
            // The slider starts hidden and becomes visible only when there is at least one banner,
            // so an empty or null list leaves no blank area.
            sliderView.setVisibility(View.GONE);
            HomeSliderAdapter adapter = new HomeSliderAdapter(getActivity(), bannerTableItems);

            if (adapter.getCount() > 0) {
                sliderView.setVisibility(View.VISIBLE);
                sliderView.setAutoCycleDirection(SliderView.LAYOUT_DIRECTION_LTR);
                sliderView.setSliderAdapter(adapter);
                // Each banner stays for 3 seconds before auto-cycling moves on, left to right.
                sliderView.setScrollTimeInSec(3);
                sliderView.setAutoCycle(true);
                sliderView.startAutoCycle();
                adapter.setOnItemClickListener(packageId -> {
                    // A package id equal to the text "null" is ignored; any other id is looked up
                    // off the main thread.
                    if (!packageId.equals("null")) {
                        new BannerClickEvent().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packageId);
                    }
                });
            }
        }
    }

    /**
     * Resolves a tapped banner's package id to a package row in the background, then opens it the
     * same way a list tap does.
     */
    private class BannerClickEvent extends AsyncTask<String, Void, PackageTable> {

        @Override
        protected PackageTable doInBackground(String... strings) {
            return database.getPackage(strings[0]);
        }

        @Override
        protected void onPostExecute(PackageTable packageTableItem) {
            super.onPostExecute(packageTableItem);

            // When no package matches the id, the tap has no effect.
            if (packageTableItem != null) {
                viewPackage(packageTableItem);
            }
        }
    }

    /**
     * Fills the best-selling section with packages tagged HBEST.
     */
    private class bestSellingCourse extends AsyncTask<Void, Void, List<PackageTable>> {

        @Override
        protected List<PackageTable> doInBackground(Void... voids) {
            return database.getPackageByTag("HBEST");
        }

        @Override
        protected void onPostExecute(List<PackageTable> packageTableItems) {

            super.onPostExecute(packageTableItems);

            LinearLayout linearLayout = rootView.findViewById(R.id.bestSellingCourse);

            RecyclerView recyclerView = rootView.findViewById(R.id.rv_bestSellingCourse);
            TextView viewAll = rootView.findViewById(R.id.view_all_bestSellingCourse);

            HomePackageAdapter adapter = new HomePackageAdapter(getActivity(), packageTableItems);

            // A section with no packages hides its whole container instead of showing an empty
            // list.
            if (adapter.getItemCount() > 0) {
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(position -> viewPackage(packageTableItems.get(position)));
                // View all opens the full list for the same tag, HBEST, with the title Best
                // Selling Course.
                viewAll.setOnClickListener(view -> ((MainActivity) requireActivity()).openFragment(new HomeCustomFragment("HBEST", "Best Selling Course"), false));
            } else {
                linearLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same pattern for packages tagged HJSSC; its view-all link opens the same kind of page as the
     * JSSC tab.
     */
    private class jssc extends AsyncTask<Void, Void, List<PackageTable>> {

        @Override
        protected List<PackageTable> doInBackground(Void... voids) {
            return database.getPackageByTag("HJSSC");
        }

        @Override
        protected void onPostExecute(List<PackageTable> packageTableItems) {

            super.onPostExecute(packageTableItems);

            LinearLayout linearLayout = rootView.findViewById(R.id.jssc);

            RecyclerView recyclerView = rootView.findViewById(R.id.rv_jssc);
            TextView viewAll = rootView.findViewById(R.id.view_all_jssc);

            HomePackageAdapter adapter = new HomePackageAdapter(getActivity(), packageTableItems);

            if (adapter.getItemCount() > 0) {
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(position -> viewPackage(packageTableItems.get(position)));
                viewAll.setOnClickListener(view -> ((MainActivity) requireActivity()).openFragment(new HomeCustomFragment("HJSSC", "JSSC"), false));
            } else {
                linearLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike the other sections, this one selects packages by type EXAM rather than by tag, and
     * its view-all link opens TestAllFragment.
     */
    private class test_series extends AsyncTask<Void, Void, List<PackageTable>> {

        @Override
        protected List<PackageTable> doInBackground(Void... voids) {
            return database.getPackageByType("EXAM");
        }

        @Override
        protected void onPostExecute(List<PackageTable> packageTableItems) {

            super.onPostExecute(packageTableItems);

            LinearLayout linearLayout = rootView.findViewById(R.id.test_series);

            RecyclerView recyclerView = rootView.findViewById(R.id.rv_test_series);
            HomePackageAdapter adapter = new HomePackageAdapter(getActivity(), packageTableItems);

            if (adapter.getItemCount() > 0) {
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(position -> viewPackage(packageTableItems.get(position)));
                rootView.findViewById(R.id.view_all_test_series).setOnClickListener(view -> ((MainActivity) requireActivity()).openFragment(new TestAllFragment(), false));
            } else {
                linearLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Section for packages tagged NEW; view all opens them under the title Just Launched.
     */
    private class just_launched extends AsyncTask<Void, Void, List<PackageTable>> {

        @Override
        protected List<PackageTable> doInBackground(Void... voids) {
            return database.getPackageByTag("NEW");
        }

        @Override
        protected void onPostExecute(List<PackageTable> packageTableItems) {

            super.onPostExecute(packageTableItems);

            LinearLayout linearLayout = rootView.findViewById(R.id.just_launched);
            RecyclerView recyclerView = rootView.findViewById(R.id.rv_just_launched);
            HomePackageAdapter adapter = new HomePackageAdapter(getActivity(), packageTableItems);

            if (adapter.getItemCount() > 0) {
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(position -> viewPackage(packageTableItems.get(position)));
                rootView.findViewById(R.id.view_all_just_launched).setOnClickListener(view -> ((MainActivity) requireActivity()).openFragment(new HomeCustomFragment("NEW", "Just Launched"), false));
            } else {
                linearLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Section for packages tagged FREE; view all opens them under the title Free Classes.
     */
    private class free_classes extends AsyncTask<Void, Void, List<PackageTable>> {

        @Override
        protected List<PackageTable> doInBackground(Void... voids) {
            return database.getPackageByTag("FREE");
        }

        @Override
        protected void onPostExecute(List<PackageTable> packageTableItems) {

            super.onPostExecute(packageTableItems);

            LinearLayout linearLayout = rootView.findViewById(R.id.free_classes);
            RecyclerView recyclerView = rootView.findViewById(R.id.rv_free_classes);

            HomePackageAdapter adapter = new HomePackageAdapter(getActivity(), packageTableItems);

            if (adapter.getItemCount() > 0) {
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(position -> viewPackage(packageTableItems.get(position)));
                rootView.findViewById(R.id.view_all_free_classes).setOnClickListener(view -> ((MainActivity) requireActivity()).openFragment(new HomeCustomFragment("FREE", "Free Classes"), false));
            } else {
                linearLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the package in MainConstant, then starts the activity picked from its type and
     * purchase state; this routing matches HomeCustomFragment.
     */
    private void viewPackage(PackageTable packageTable) {

        MainConstant.setPackageData(packageTable);

        // For example, an EXAM package that is not purchased opens TestDetailsActivity, and once
        // purchased it opens TestExamsActivity. A BOOK always opens BookDetailsActivity.
        Intent intent = packageTable.getType().equals("BOOK") ? new Intent(getActivity(), BookDetailsActivity.class) : packageTable.isPurchased() ? packageTable.getType().equals("EXAM") ? new Intent(getActivity(), TestExamsActivity.class) : new Intent(getActivity(), CourseSubjectsActivity.class) : packageTable.getType().equals("EXAM") ? new Intent(getActivity(), TestDetailsActivity.class) : new Intent(getActivity(), CourseDetailsActivity.class);

        startActivity(intent);
    }

    @Override
    public void onResume() {

        // Resets the toolbar title each time the page resumes, since the custom pages set their
        // own titles.
        super.onResume();

        ((MainActivity) requireActivity()).setToolbarTitle("Home");
    }
}
