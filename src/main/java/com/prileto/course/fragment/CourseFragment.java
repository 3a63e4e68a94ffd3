/*
 * Builds the course home page from two separate lists. onCreateView starts two AsyncTasks on the
 * thread pool: one loads getVideoCourses(5, true) for the my-course section and one loads
 * getVideoCourses(false) for the popular section. Each task reveals its own header and
 * RecyclerView only if it gets rows. Both tasks share database and rootView and may finish in
 * either order. One click listener on the two view-all labels swaps in CourseMyFragment or
 * CourseAllFragment through MainActivity.
 */
package com.prileto.course.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.course.activity.CourseDetailsActivity;
import com.prileto.course.activity.CourseSubjectsActivity;
import com.prileto.course.adaptor.CourseAllAdapter;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.PackageTable;
import com.prileto.main.activity.MainActivity;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.MainConstant;

import java.util.List;

public class CourseFragment extends Fragment {

    private MasterDatabase database;
    /**
     * Kept so the tasks can find their sections by id after onCreateView has returned.
     */
    private View rootView;
    private TextView view_all_myCourse;
    private showMyCourse myCourse;
    private showPopularCourse popularCourse;

    /**
     * Any view other than view_all_myCourse falls to the else branch, so view_all_allCourse needs
     * no check of its own; this listener is attached only to these two labels.
     */
    private final View.OnClickListener listener = (view) -> {
        if (view == view_all_myCourse)
            ((MainActivity)requireActivity()).openFragment(new CourseMyFragment(), false);
        else
            ((MainActivity)requireActivity()).openFragment(new CourseAllFragment(), false);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_course, container, false);
        database = new MasterDatabase(getActivity());
        view_all_myCourse = rootView.findViewById(R.id.view_all_myCourse);
        TextView view_all_allCourse = rootView.findViewById(R.id.view_all_allCourse);

        view_all_myCourse.setOnClickListener(listener);
        view_all_allCourse.setOnClickListener(listener);

        myCourse = new CourseFragment.showMyCourse();
        myCourse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        popularCourse = new CourseFragment.showPopularCourse();
        // Both tasks use THREAD_POOL_EXECUTOR, so the two queries may run at the same time on the
        // one MasterDatabase.
        popularCourse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    /** Loads still running when the view goes are cancelled: they have no page left to fill. */
    @Override
    public void onDestroyView() {
        myCourse.cancel(false);
        // cancel(false) lets each query finish, but AsyncTask then skips onPostExecute, so neither
        // section of a destroyed view is filled.
        popularCourse.cancel(false);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) requireActivity()).setToolbarTitle(getString(R.string.course_home_title));
    }

    private class showPopularCourse extends AsyncTask<Void, Void, List<PackageTable>> {

        protected List<PackageTable> doInBackground(Void... param) {
            // Same call and flag as CourseAllFragment, so this section gets the rows that page
            // lists.
            return database.getVideoCourses(false);
        }

        @Override
        protected void onPostExecute(List<PackageTable> packageTableItems) {
            super.onPostExecute(packageTableItems);
            CourseAllAdapter tableAdapter = new CourseAllAdapter(getActivity(), packageTableItems);
            if (tableAdapter.getItemCount() > 0) {
                // Header and list are revealed only here, so an empty result leaves the whole
                // popular section as the layout set it.
                rootView.findViewById(R.id.popular_course).setVisibility(View.VISIBLE);
                RecyclerView allCourseRecycler = rootView.findViewById(R.id.rv_allCourse);
                allCourseRecycler.setVisibility(View.VISIBLE);
                allCourseRecycler.addItemDecoration(new ItemOffsetDecoration(requireActivity(), R.dimen.testangle_1_dp));
                allCourseRecycler.setAdapter(tableAdapter);
                tableAdapter.setOnItemClickListener(pos -> {
                    MainConstant.setPackageData(packageTableItems.get(pos));
                    Intent intent = new Intent(getActivity(), CourseDetailsActivity.class);
                    startActivity(intent);
                });
            }
        }
    }

    private class showMyCourse extends AsyncTask<Void, Void, List<PackageTable>> {

        protected List<PackageTable> doInBackground(Void... param) {
            // Flag true as in CourseMyFragment, with the extra argument 5 that the full my-courses
            // page does not pass.
            return database.getVideoCourses(5, true);
        }

        @Override
        protected void onPostExecute(List<PackageTable> packageTableItems) {
            super.onPostExecute(packageTableItems);
            CourseAllAdapter tableAdapter = new CourseAllAdapter(getActivity(), packageTableItems);
            if (tableAdapter.getItemCount() > 0) {
                rootView.findViewById(R.id.my_course).setVisibility(View.VISIBLE);
                RecyclerView myCourseRecycler = rootView.findViewById(R.id.rv_myCourse);
                myCourseRecycler.setVisibility(View.VISIBLE);
                myCourseRecycler.addItemDecoration(new ItemOffsetDecoration(requireActivity(), R.dimen.testangle_1_dp));
                myCourseRecycler.setAdapter(tableAdapter);
                tableAdapter.setOnItemClickListener(pos -> {
                    MainConstant.setPackageData(packageTableItems.get(pos));
                    // Rows from this section open CourseSubjectsActivity, while popular rows open
                    // CourseDetailsActivity. The intent carries no extras, so the package is
                    // stored in MainConstant first.
                    Intent intent = new Intent(getActivity(), CourseSubjectsActivity.class);
                    startActivity(intent);
                });
            }
        }
    }
}
