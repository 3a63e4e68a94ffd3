/*
 * Loads a list of exam rows from the local database on a worker thread and shows it in a
 * RecyclerView, or shows the error text when the list is empty. onCreateView keeps the database
 * and both widgets in fields and then starts the task. The task's onPostExecute reads those same
 * fields later, on the main thread. The task is kept in a field so that onDestroyView can cancel
 * it. Tapping a row stores that row through MainConstant.setExamData before opening
 * TestResultActivity.
 */
package com.prileto.test.fragment;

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
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.PackageExamTable;
import com.prileto.main.activity.MainActivity;
import com.prileto.test.activity.TestResultActivity;
import com.prileto.test.adaptor.TestExamAdapter;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.MainConstant;

import java.util.List;

public class TestAllAttemptedFragment extends Fragment {
    /**
     * Must be created before the task starts, because doInBackground reads this field on the
     * worker thread.
     */
    private MasterDatabase database;
    private TextView txt_error;
    private RecyclerView recyclerView;
    /**
     * Held only so that onDestroyView can cancel the load started for this view.
     */
    private showAttemptedTest attemptedLoad;

    public TestAllAttemptedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //########## inflate the layout ##########
        View view = inflater.inflate(R.layout.fragment_test_all_attempted, container, false);
        //########## initialize data ##########
        database = new MasterDatabase(getActivity());
        //########## initialize widget ##########
        txt_error = view.findViewById(R.id.txt_error);
        //########## initialize recycler view ##########
        recyclerView = view.findViewById(R.id.recyclerView);
        //########## show attempted tests ##########
        attemptedLoad = new showAttemptedTest();
        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        attemptedLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);// call showAttemptedTest thread
        //##########################################
        return view;
    }

    @Override
    public void onDestroyView() {
        // cancel(false) does not interrupt a query that is already running, but AsyncTask then
        // calls onCancelled instead of onPostExecute, so the old widgets are never touched.
        super.onDestroyView();
        // A load that ends after the view is gone must not fill it (its activity may be gone too).
        attemptedLoad.cancel(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        //##### change toolbar text #####
        ((MainActivity) requireActivity()).setToolbarTitle("Attempted Test");
    }

    private class showAttemptedTest extends AsyncTask<Void, Void, List<PackageExamTable>> {

        @Override
        protected List<PackageExamTable> doInBackground(Void... voids) {
            // Runs off the main thread, so the database query does not block the UI.
            return database.getCompletedExam();
        }

        @Override
        protected void onPostExecute(List<PackageExamTable> completedExams) {
            super.onPostExecute(completedExams);
            //##### set data into recyclerView #####
            TestExamAdapter adapter = new TestExamAdapter(getActivity(), completedExams);
            // Only one of the two widgets is made visible here; the other keeps whatever
            // visibility the layout gave it.
            if (adapter.getItemCount() > 0) {
                //##### show recyclerView #####
                recyclerView.setVisibility(View.VISIBLE);
                //##### set item decoration #####
                ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(requireActivity(), R.dimen.testangle_6_dp);
                // onPostExecute runs at most once per task, and each onCreateView makes a new view
                // and a new task, so each RecyclerView gets exactly one decoration.
                recyclerView.addItemDecoration(itemDecoration);
                //##### set adapter into recyclerView #####
                recyclerView.setAdapter(adapter);
                //##### handle list item click event #####
                adapter.setOnItemClickListener((position, isEnable) -> {
                    //##### set exam data #####
                    MainConstant.setExamData(completedExams.get(position));
                    //##### go to test result activity #####
                    Intent intent = new Intent(getActivity(), TestResultActivity.class);
                    // The Intent carries no extras, so the tapped row reaches the next screen only
                    // through setExamData above; that call has to stay before startActivity.
                    startActivity(intent);
                });
            } else {
                //##### show error message #####
                txt_error.setVisibility(View.VISIBLE);
            }
        }
    }

}
