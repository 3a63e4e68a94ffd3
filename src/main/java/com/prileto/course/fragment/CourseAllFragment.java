/*
 * Shows the full course list. onCreateView starts a background load of getVideoCourses(false), and
 * onPostExecute fills the RecyclerView on the main thread once rows arrive. Tapping a row stores
 * that package in MainConstant and opens CourseDetailsActivity. The host must be MainActivity,
 * because onResume casts to it to set the toolbar title.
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
import com.prileto.course.activity.CourseDetailsActivity;
import com.prileto.course.adaptor.CourseAllAdapter;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.PackageTable;
import com.prileto.main.activity.MainActivity;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.MainConstant;

import java.util.List;

public class CourseAllFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Held so that onDestroyView cancels the same task that onCreateView started; each new view
     * gets a new task.
     */
    private showVideoCourses videoCourses;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_course_all, container, false);
        recyclerView = rootView.findViewById(R.id.rv_myAllCourse);
        videoCourses = new CourseAllFragment.showVideoCourses();
        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of queueing
        // behind them on the default serial executor.
        videoCourses.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    /** A load still running when the view goes is cancelled: it has no page left to fill. */
    @Override
    public void onDestroyView() {
        videoCourses.cancel(false);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) requireActivity()).setToolbarTitle(getString(R.string.course_allCourse_title));
    }

    private class showVideoCourses extends AsyncTask<Void, Void, List<PackageTable>> {

        protected List<PackageTable> doInBackground(Void... param) {
            return new MasterDatabase(getActivity()).getVideoCourses(false);
        }

        @Override
        protected void onPostExecute(List<PackageTable> packageTableItems) {
            super.onPostExecute(packageTableItems);
            CourseAllAdapter tableAdapter = new CourseAllAdapter(getActivity(), packageTableItems);
            // With no rows the adapter is never attached and the list keeps the visibility the
            // layout gave it; this code sets no error text.
            if (tableAdapter.getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.addItemDecoration(new ItemOffsetDecoration(requireActivity(), R.dimen.testangle_1_dp));
                recyclerView.setAdapter(tableAdapter);
                tableAdapter.setOnItemClickListener(pos -> {
                    // The intent carries no extras, so the chosen row is left only in
                    // MainConstant, and it has to be stored before startActivity.
                    MainConstant.setPackageData(packageTableItems.get(pos));
                    Intent intent = new Intent(getActivity(), CourseDetailsActivity.class);
                    startActivity(intent);
                });
            }
        }
    }
}
