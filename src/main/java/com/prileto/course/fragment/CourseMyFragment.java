/*
 * Shows the full my-courses list. onCreateView starts getVideoCourses(true) on the thread pool,
 * and onPostExecute fills the RecyclerView through a CourseMyAdapter once rows arrive. Tapping a
 * row stores that package in MainConstant and opens CourseSubjectsActivity. The host must be
 * MainActivity, because onResume casts to it for the toolbar title.
 */
package com.prileto.course.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.course.activity.CourseSubjectsActivity;
import com.prileto.course.adaptor.CourseMyAdapter;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.PackageTable;
import com.prileto.main.activity.MainActivity;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.MainConstant;

import java.util.List;

public class CourseMyFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Kept so that onDestroyView cancels the task this view started.
     */
    private showMyCourse myCourse;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_course_my, container, false);
        recyclerView = rootView.findViewById(R.id.rv_myCourse);
        myCourse = new CourseMyFragment.showMyCourse();
        myCourse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    /** A load still running when the view goes is cancelled: it has no page left to fill. */
    @Override
    public void onDestroyView() {
        // cancel(false) does not stop the running query; AsyncTask then calls onCancelled instead
        // of onPostExecute.
        myCourse.cancel(false);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) requireActivity()).setToolbarTitle(getString(R.string.course_myCourse_title));
    }

    private class showMyCourse extends AsyncTask<Void, Void, List<PackageTable>> {

        protected List<PackageTable> doInBackground(Void... param) {
            // A MasterDatabase is built on the worker thread for this one query rather than kept
            // in a field.
            return new MasterDatabase(getActivity()).getVideoCourses(true);
        }

        @Override
        protected void onPostExecute(List<PackageTable> packageTableItems) {
            super.onPostExecute(packageTableItems);
            CourseMyAdapter tableAdapter = new CourseMyAdapter(getActivity(), packageTableItems);
            // With no rows, no adapter is attached and this code shows no error text.
            if (tableAdapter.getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.addItemDecoration(new ItemOffsetDecoration(requireActivity(), R.dimen.testangle_1_dp));
                recyclerView.setAdapter(tableAdapter);
                tableAdapter.setOnItemClickListener(pos -> {
                    // Stored before startActivity because the intent carries no extras to hold the
                    // chosen package.
                    MainConstant.setPackageData(packageTableItems.get(pos));
                    Intent intent = new Intent(getActivity(), CourseSubjectsActivity.class);
                    startActivity(intent);
                });
            }
        }
    }
}
