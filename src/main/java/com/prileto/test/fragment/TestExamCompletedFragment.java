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
import com.prileto.test.activity.TestResultActivity;
import com.prileto.test.adaptor.TestExamCompletedAdapter;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.MainConstant;

import java.util.List;
import java.util.Objects;

/**
 * Shows the attempted exams of the current package. Tapping one opens its result.
 */
public class TestExamCompletedFragment extends Fragment {
    private showExams thread;

    public TestExamCompletedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_test_exam_completed, container, false);
        //########## load exams thread ##########
        thread = new showExams(view);
        thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        //########################################
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load that ends after the view is gone must not fill it (its activity may be gone too).
        thread.cancel(false);
    }

    /**
     * The task keeps the inflated view and looks up its widgets on completion, so the fragment
     * holds no view fields.
     */
    private class showExams extends AsyncTask<Void, Void, List<PackageExamTable>> {
        private final View view;

        public showExams(View view) {
            this.view = view;
        }

        @Override
        protected List<PackageExamTable> doInBackground(Void... voids) {
            //##### get exams from database #####
            MasterDatabase database = new MasterDatabase(getActivity());
            // MainConstant.Package_Id is read on the background thread at the moment the query
            // runs.
            return database.getAttemptedExams(MainConstant.Package_Id);
        }

        @Override
        protected void onPostExecute(List<PackageExamTable> examTableItems) {
            super.onPostExecute(examTableItems);
            //##### get widgets #####
            TextView txt_error = view.findViewById(R.id.txt_error);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            //##### set data into recyclerView #####
            TestExamCompletedAdapter adapter = new TestExamCompletedAdapter(getActivity(), examTableItems);
            // Both branches set the visibility of both widgets, so the result does not depend on
            // their initial state in the layout.
            if (adapter.getItemCount() > 0) {
                //##### hide error message #####
                txt_error.setVisibility(View.GONE);
                //##### show recyclerView #####
                recyclerView.setVisibility(View.VISIBLE);
                //##### set item decoration #####
                ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(Objects.requireNonNull(getActivity()), R.dimen.testangle_6_dp);
                recyclerView.addItemDecoration(itemDecoration);
                //##### set adapter into recyclerView #####
                recyclerView.setAdapter(adapter);
                //##### handle list item click event #####
                adapter.setOnItemClickListener(position -> {
                    //##### set exam data #####
                    MainConstant.setExamData(examTableItems.get(position));
                    //##### go to test result activity #####
                    Intent intent = new Intent(getActivity(), TestResultActivity.class);
                    startActivity(intent);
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
