/*
 * Loads the rows from getDemoExam for MainConstant.Package_Id on a worker thread and lists them,
 * or shows the error text when there are none. A tap on an enabled row stores the exam through
 * MainConstant.setExamData. It then opens TestResultActivity if isSubmitted() is true, or
 * TestStartActivity if not. A tap on a disabled row parses the row's start date with
 * MainConstant.serverDateTimeFormat, reformats it with MainConstant.dateFormat, and shows it in an
 * "Available From" warning through CustomAlert.
 */
package com.prileto.test.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.PackageExamTable;
import com.prileto.test.activity.TestResultActivity;
import com.prileto.test.activity.TestStartActivity;
import com.prileto.test.adaptor.TestExamAdapter;
import com.prileto.util.CustomAlert;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.MainConstant;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public class TestDetailsDemoExamFragment extends Fragment {
    /**
     * Must be created in onCreateView before the task starts, because doInBackground reads this
     * field off the main thread.
     */
    private MasterDatabase database;
    private TextView txt_error;
    private RecyclerView recyclerView;

    public TestDetailsDemoExamFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //########## inflate the layout ##########
        View view = inflater.inflate(R.layout.fragment_test_details_demo_exam, container, false);
        //########## initialize database ##########
        database = new MasterDatabase(getActivity());
        //########## initialize widget ##########
        txt_error = view.findViewById(R.id.txt_error);
        //########## initialize recycler view ##########
        recyclerView = view.findViewById(R.id.rv_demo_exam);
        //########## load demo tests ##########
        new showDemoExams().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);// call showDemoExams thread
        //##########################################
        return view;
    }

    private class showDemoExams extends AsyncTask<Void, Void, List<PackageExamTable>> {

        @Override
        protected List<PackageExamTable> doInBackground(Void... voids) {
            // Package_Id is read when the task runs, so it has to be set before this fragment's
            // view is created.
            return database.getDemoExam(MainConstant.Package_Id);
        }

        @Override
        protected void onPostExecute(List<PackageExamTable> examTableItems) {
            super.onPostExecute(examTableItems);
            //##### set data into recyclerView #####
            TestExamAdapter adapter = new TestExamAdapter(getActivity(), examTableItems);
            // The adapter's count decides the branch, so the list and the error text are never
            // both made visible by this code.
            if (adapter.getItemCount() > 0) {
                //##### show recyclerView #####
                recyclerView.setVisibility(View.VISIBLE);
                //##### set item decoration #####
                ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(requireActivity(), R.dimen.testangle_6_dp);
                // Each view gets its own task, and onPostExecute runs once, so one decoration is
                // added per RecyclerView.
                recyclerView.addItemDecoration(itemDecoration);
                //##### set adapter #####
                recyclerView.setAdapter(adapter);
                //##### handle list item click event #####
                adapter.setOnItemClickListener((position, isEnable) -> {
                    // isEnable is supplied by the adapter for each tap. This fragment only acts on
                    // it.
                    if (isEnable) {
                        //##### set exam data #####
                        MainConstant.setExamData(examTableItems.get(position));
                        //##### check exam submitted #####
                        Intent intent;
                        // A submitted exam goes to its result. Any other enabled exam is started.
                        if (examTableItems.get(position).isSubmitted()) {
                            //##### go to exam result #####
                            intent = new Intent(getActivity(), TestResultActivity.class);
                        } else {
                            //##### start the exam #####
                            intent = new Intent(getActivity(), TestStartActivity.class);
                        }
                        // Both targets get no extras. The chosen exam reaches them only through
                        // setExamData, which runs before this call in both branches.
                        startActivity(intent);
                    } else {
                        Date examDate;
                        // Any exception while reading, parsing or formatting the date, or while
                        // showing the alert, lands in the catch. It is logged, and the tap then
                        // shows nothing.
                        try {
                            String str_startDate = examTableItems.get(position).getStartDate();
                            examDate = MainConstant.serverDateTimeFormat.parse(str_startDate);
                            // The server-format string becomes a Date and is printed again in the
                            // display format, so the two formats must stay in step with the stored
                            // data.
                            String str_warning_msg = "Available From " + MainConstant.dateFormat.format(examDate);
                            CustomAlert alert = new CustomAlert();
                            alert.warning(getActivity(), str_warning_msg);
                        } catch (Exception e) {
                            // Objects.requireNonNull throws a NullPointerException from inside the
                            // catch when the exception has no message.
                            Log.e("TESTANGLE", Objects.requireNonNull(e.getMessage()));
                        }
                    }
                });
            } else {
                //##### show error #####
                txt_error.setVisibility(View.VISIBLE);
            }
        }
    }

}
