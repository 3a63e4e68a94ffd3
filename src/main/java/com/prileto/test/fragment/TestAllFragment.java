/*
 * Loads the rows returned by getTestSeries(false) on a worker thread and shows them in a
 * RecyclerView. Tapping a row stores that package through MainConstant.setPackageData and then
 * opens TestDetailsActivity. The task opens its own database object, so the RecyclerView field is
 * the only state it shares with onCreateView. If the result is empty, no visibility is changed and
 * no message is shown.
 */
package com.prileto.test.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.PackageTable;
import com.prileto.main.activity.MainActivity;
import com.prileto.test.activity.TestDetailsActivity;
import com.prileto.test.adaptor.TestAllAdapter;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.MainConstant;

import java.util.List;

public class TestAllFragment extends Fragment {
    /**
     * Assigned in onCreateView before the task starts, and read later by onPostExecute on the main
     * thread.
     */
    private RecyclerView recyclerView;

    public TestAllFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //########## inflate the layout ##########
        View view = inflater.inflate(R.layout.fragment_test_all, container, false);
        //########## initialize recycler view ##########
        recyclerView = view.findViewById(R.id.recyclerView);
        //########## show test series ##########
        new showTestSeries().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);// call showTestSeries thread
        //##########################################
        return view;
    }

    @Override
    public void onResume() {
        // The title is set on every resume, so it comes back when the user returns to this screen.
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        super.onResume();
        //##### change toolbar text #####
        ((MainActivity) requireActivity()).setToolbarTitle("All Test Series");
    }

    private class showTestSeries extends AsyncTask<Void, Void, List<PackageTable>> {

        @Override
        protected List<PackageTable> doInBackground(Void... voids) {
            // A new database object is created for this one query on the worker thread and is not
            // kept afterwards.
            MasterDatabase database = new MasterDatabase(getActivity());
            return database.getTestSeries(false);
        }

        @Override
        protected void onPostExecute(List<PackageTable> packageTableItems) {
            super.onPostExecute(packageTableItems);
            //##### set data into recyclerView #####
            TestAllAdapter adapter = new TestAllAdapter(getActivity(), packageTableItems);
            // Only a non-empty result changes any visibility. An empty one leaves the list as the
            // layout set it.
            if (adapter.getItemCount() > 0) {
                //##### show recyclerView #####
                recyclerView.setVisibility(View.VISIBLE);
                //##### set item decoration #####
                ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(requireActivity(), R.dimen.testangle_1_dp);
                // Uses the 1 dp spacing resource, where the exam lists use 6 dp. There is one
                // decoration per view because each view gets its own task.
                recyclerView.addItemDecoration(itemDecoration);
                //##### set adapter to recyclerView #####
                recyclerView.setAdapter(adapter);
                //##### handler list item click event #####
                adapter.setOnItemClickListener(position -> {
                    //##### set package data #####
                    MainConstant.setPackageData(packageTableItems.get(position));
                    //##### go to test details activity #####
                    Intent intent = new Intent(getActivity(), TestDetailsActivity.class);
                    // The package reaches TestDetailsActivity only through setPackageData above,
                    // not through Intent extras.
                    startActivity(intent);
                });
            }
        }
    }
}
