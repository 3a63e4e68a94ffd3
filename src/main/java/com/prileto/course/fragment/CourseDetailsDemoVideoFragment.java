/*
 * Lists the demo videos of the package whose id is in MainConstant.Package_Id. onCreateView starts
 * the query on the thread pool, and onPostExecute either fills the RecyclerView or reveals
 * txt_error when no videos come back. Tapping a video stores it in MainConstant and opens
 * CoursePlayerActivity.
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
import com.prileto.course.activity.CoursePlayerActivity;
import com.prileto.course.adaptor.CourseDetailsDemoVideoAdapter;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.PackageVideoTable;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.MainConstant;

import java.util.List;

public class CourseDetailsDemoVideoFragment extends Fragment {

    private MasterDatabase database;
    private RecyclerView recyclerView;
    private TextView txt_error;
    private showDemoVideos demoVideos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_course_details_demo_video, container, false);
        database = new MasterDatabase(getActivity());
        txt_error = rootView.findViewById(R.id.txt_error);
        recyclerView = rootView.findViewById(R.id.rv_demo_video);

        demoVideos = new CourseDetailsDemoVideoFragment.showDemoVideos();
        demoVideos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    /** A load still running when the view goes is cancelled: it has no page left to fill. */
    @Override
    public void onDestroyView() {
        // cancel(false) lets the running query finish, but AsyncTask then calls onCancelled
        // instead of onPostExecute, so neither the list nor txt_error of a destroyed view is
        // touched.
        demoVideos.cancel(false);
        super.onDestroyView();
    }


    private class showDemoVideos extends AsyncTask<Void, Void, List<PackageVideoTable>> {

        protected List<PackageVideoTable> doInBackground(Void... param) {
            // Package_Id is read on the worker thread when the task runs, so the chosen package
            // has to be stored there before this view is created.
            return database.getDemoVideos(MainConstant.Package_Id);
        }

        @Override
        protected void onPostExecute(List<PackageVideoTable> packageVideos) {
            super.onPostExecute(packageVideos);
            CourseDetailsDemoVideoAdapter tableAdapter = new CourseDetailsDemoVideoAdapter(getActivity(), packageVideos);
            if (tableAdapter.getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.addItemDecoration(new ItemOffsetDecoration(requireActivity(), R.dimen.testangle_1_dp));
                recyclerView.setAdapter(tableAdapter);
                tableAdapter.setOnItemClickListener(pos -> {
                    // Passes false along with the video. The intent carries no extras, so this
                    // store is the only hand-off made here and must come before startActivity.
                    MainConstant.setVideoData(packageVideos.get(pos), false);
                    Intent intent = new Intent(getActivity(), CoursePlayerActivity.class);
                    startActivity(intent);
                });
            } else {
                // Reached only when the adapter reports zero items; the list is then never
                // attached and keeps its layout visibility.
                txt_error.setVisibility(View.VISIBLE);
            }
        }
    }
}
