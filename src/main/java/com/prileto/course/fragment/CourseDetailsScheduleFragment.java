/*
 * Lists the subject names of the package in MainConstant.Package_Id. onCreateView starts
 * getSubjectByPackage on the thread pool, and onPostExecute shows the names in the RecyclerView,
 * or shows text_error when there are none. Tapping a subject stores its name in
 * MainConstant.Subject_title and opens CourseSubjectVideosActivity.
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
import com.prileto.course.activity.CourseSubjectVideosActivity;
import com.prileto.course.adaptor.CourseDetailsScheduleAdapter;
import com.prileto.database.MasterDatabase;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.MainConstant;

import java.util.List;

public class CourseDetailsScheduleFragment extends Fragment {

    RecyclerView recyclerView;
    private MasterDatabase database;
    private TextView text_error;
    private showSubject subjectLoad;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_course_details_schedule, container, false);
        database = new MasterDatabase(getActivity());
        text_error = rootView.findViewById(R.id.txt_error);
        recyclerView = rootView.findViewById(R.id.rv_subject);
        subjectLoad = new CourseDetailsScheduleFragment.showSubject();
        // On the parallel pool, the subject query does not wait behind other AsyncTasks queued on
        // the default serial executor.
        subjectLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    /** A load still running when the view goes is cancelled: it has no page left to fill. */
    @Override
    public void onDestroyView() {
        subjectLoad.cancel(false);
        super.onDestroyView();
    }

    private class showSubject extends AsyncTask<Void, Void, List<String>> {

        protected List<String> doInBackground(Void... param) {
            // Package_Id is read when the task runs on the worker thread, not when the fragment is
            // built.
            return database.getSubjectByPackage(MainConstant.Package_Id);
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            super.onPostExecute(strings);
            CourseDetailsScheduleAdapter tableAdapter = new CourseDetailsScheduleAdapter(strings);
            if (tableAdapter.getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                // Uses testangle_2_dp, where the package and video lists use testangle_1_dp.
                recyclerView.addItemDecoration(new ItemOffsetDecoration(requireActivity(), R.dimen.testangle_2_dp));
                recyclerView.setAdapter(tableAdapter);
                // The listener hands back the subject string itself rather than a position, so no
                // lookup into the list is needed.
                tableAdapter.setOnItemClickListener(subject -> {
                    // Set before startActivity because the intent carries no extras; the choice is
                    // left only in MainConstant.
                    MainConstant.Subject_title = subject;
                    Intent intent = new Intent(getActivity(), CourseSubjectVideosActivity.class);
                    startActivity(intent);
                });
            } else {
                // Reached when the query returns no subjects; no adapter is attached.
                text_error.setVisibility(View.VISIBLE);
            }
        }
    }
}
