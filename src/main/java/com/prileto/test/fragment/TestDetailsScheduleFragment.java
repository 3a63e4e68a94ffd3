/*
 * Loads getExams for MainConstant.Package_Id on a worker thread and shows the rows in a
 * RecyclerView with no tap handling. If nothing comes back, it shows the error text instead.
 * onCreateView fills the database and widget fields before starting the task, and onPostExecute
 * reads them back on the main thread. The task is not kept, so it always reaches onPostExecute.
 */
package com.prileto.test.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.PackageExamTable;
import com.prileto.test.adaptor.TestDetailsScheduleAdapter;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.MainConstant;

import java.util.List;

public class TestDetailsScheduleFragment extends Fragment {
    /**
     * Created before the task starts, because doInBackground reads it on the worker thread.
     */
    private MasterDatabase database;
    private TextView txt_error;
    /**
     * Looked up as rv_schedule, not the recyclerView id used by the other lists.
     */
    private RecyclerView recyclerView;

    public TestDetailsScheduleFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_test_details_schedule, container, false);
        //########## initialize database ##########
        database = new MasterDatabase(getActivity());
        //########## initialize widget ##########
        txt_error = view.findViewById(R.id.txt_error);
        //########## initialize recycler view ##########
        recyclerView = view.findViewById(R.id.rv_schedule);
        //########## load schedule tests ##########
        new showScheduleExams().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);// call showScheduleExams thread
        //##########################################
        return view;
    }

    private class showScheduleExams extends AsyncTask<Void, Void, List<PackageExamTable>> {

        @Override
        protected List<PackageExamTable> doInBackground(Void... voids) {
            // Package_Id is read at run time, so it has to be set before this view is created.
            return database.getExams(MainConstant.Package_Id);
        }

        @Override
        protected void onPostExecute(List<PackageExamTable> examTableItems) {
            super.onPostExecute(examTableItems);
            //##### set data into recycler view #####
            TestDetailsScheduleAdapter adapter = new TestDetailsScheduleAdapter(getActivity(), examTableItems);
            // The empty check comes first here, but the outcome matches the other lists: either
            // the error text or the list is made visible, never both.
            if (adapter.getItemCount() == 0) {
                //##### show error message #####
                txt_error.setVisibility(View.VISIBLE);
            } else {
                //##### show recycler view #####
                recyclerView.setVisibility(View.VISIBLE);
                //##### set item decoration #####
                ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(requireActivity(), R.dimen.testangle_3_dp);
                // Uses the 3 dp spacing resource. There is one decoration per RecyclerView,
                // because each view starts a single task.
                recyclerView.addItemDecoration(itemDecoration);
                //##### set adapter #####
                recyclerView.setAdapter(adapter);
            }
        }
    }

}
