/*
 * Loads getUnattemptedExams for MainConstant.Package_Id on a worker thread and lists the rows, or
 * hides the list and shows the error text. The task receives the inflated view and looks up its
 * widgets in onPostExecute. It is kept in a field so that onDestroyView can cancel it. An enabled
 * row is stored through MainConstant.setExamData and opens TestResultActivity if isSubmitted() is
 * true, or TestStartActivity if not. A disabled row shows an "Available From" warning built from
 * its start date.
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
import com.prileto.test.adaptor.TestExamNewAdapter;
import com.prileto.util.CustomAlert;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.MainConstant;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public class TestExamNewFragment extends Fragment {
    /**
     * The load for the current view, held so that onDestroyView can cancel it.
     */
    private showExams thread;

    public TestExamNewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_test_exam_new, container, false);
        //########## load exams thread ##########
        thread = new showExams(view);
        // THREAD_POOL_EXECUTOR keeps this load from queuing behind other AsyncTasks on the default
        // serial executor.
        thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        //########################################
        return view;
    }

    @Override
    public void onDestroyView() {
        // With cancel(false), a query that is already running still finishes, but onCancelled
        // replaces onPostExecute, so the destroyed view and the activity are left alone.
        super.onDestroyView();
        // A load that ends after the view is gone must not fill it (its activity may be gone too).
        thread.cancel(false);
    }

    private class showExams extends AsyncTask<Void, Void, List<PackageExamTable>> {
        /**
         * The inflated view this task fills. The widgets are looked up in it when the result
         * arrives.
         */
        private final View view;

        public showExams(View view) {
            this.view = view;
        }

        @Override
        protected List<PackageExamTable> doInBackground(Void... voids) {
            //##### get exams from database #####
            MasterDatabase database = new MasterDatabase(getActivity());
            // Package_Id is read when the task runs, so it has to be set before the view is
            // created.
            return database.getUnattemptedExams(MainConstant.Package_Id);
        }

        @Override
        protected void onPostExecute(List<PackageExamTable> examTableItems) {
            super.onPostExecute(examTableItems);
            //##### get widgets #####
            TextView txt_error = view.findViewById(R.id.txt_error);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            //##### set data into recyclerView #####
            TestExamNewAdapter adapter = new TestExamNewAdapter(getActivity(), examTableItems);
            // Both widgets are set in each branch, so exactly one of the list and the error text
            // ends up visible.
            if (adapter.getItemCount() > 0) {
                //##### hide error message #####
                txt_error.setVisibility(View.GONE);
                //##### show recyclerView #####
                recyclerView.setVisibility(View.VISIBLE);
                //##### set item decoration #####
                ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(requireActivity(), R.dimen.testangle_6_dp);
                // requireActivity throws IllegalStateException if the fragment has been detached
                // by the time this runs.
                recyclerView.addItemDecoration(itemDecoration);
                //##### set adapter into recyclerView #####
                recyclerView.setAdapter(adapter);
                //##### handle list item click event #####
                adapter.setOnItemClickListener((position, isEnable) -> {
                    // The adapter decides isEnable for the tapped position. A false value takes
                    // the warning path and stores no exam data.
                    if (isEnable) {
                        //##### set exam data #####
                        MainConstant.setExamData(examTableItems.get(position));
                        //##### check exam submitted #####
                        Intent intent;
                        // A submitted exam opens its result. An enabled exam that is not submitted
                        // is started.
                        if (examTableItems.get(position).isSubmitted()) {
                            //##### go to exam result #####
                            intent = new Intent(getActivity(), TestResultActivity.class);
                        } else {
                            //##### start the exam #####
                            intent = new Intent(getActivity(), TestStartActivity.class);
                        }
                        // The chosen exam reaches either screen only through setExamData above,
                        // because the Intent carries no extras.
                        startActivity(intent);
                    } else {
                        Date examDate;
                        // A failure while getting, parsing or formatting the start date, or while
                        // showing the alert, is caught and logged. In that case the tap shows no
                        // message.
                        try {
                            String str_startDate = examTableItems.get(position).getStartDate();
                            // The string has to match serverDateTimeFormat. A mismatch makes parse
                            // throw, which sends control to the catch.
                            examDate = MainConstant.serverDateTimeFormat.parse(str_startDate);
                            // The parsed date is printed again in MainConstant.dateFormat for the
                            // warning text.
                            String str_warning_msg = "Available From " + MainConstant.dateFormat.format(examDate);
                            CustomAlert alert = new CustomAlert();
                            alert.warning(getActivity(), str_warning_msg);
                        } catch (Exception e) {
                            // If the exception has no message, requireNonNull throws a
                            // NullPointerException out of the catch.
                            Log.e("TESTANGLE", Objects.requireNonNull(e.getMessage()));
                        }
                    }
                });
            } else {
                //##### hide recyclerView #####
                recyclerView.setVisibility(View.GONE);
                //##### show error message #####
                txt_error.setVisibility(View.VISIBLE);
            }
        }
    }

}
