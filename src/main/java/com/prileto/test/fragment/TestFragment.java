/*
 * Builds the test-series home screen: it inflates the layout, then runs two background loads from
 * MasterDatabase side by side, one for the user's own series and one for the popular list. Each
 * load fills its list on the main thread and reveals its header and list only when the result has
 * rows. A tap on a row copies that package into static MainConstant fields and then starts a
 * detail activity. The two "view all" links swap in other fragments through MainActivity, and
 * onDestroyView cancels both loads so neither writes into a view that no longer exists.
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
import com.prileto.database.item.MyPackageItem;
import com.prileto.database.tables.PackageTable;
import com.prileto.main.activity.MainActivity;
import com.prileto.test.activity.TestDetailsActivity;
import com.prileto.test.activity.TestExamsActivity;
import com.prileto.test.adaptor.TestAllAdapter;
import com.prileto.test.adaptor.TestMyAdapter;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.MainConstant;

import java.util.List;

public class TestFragment extends Fragment {
    private MasterDatabase database;
    private TextView view_all_allTest, txt_attempted;
    private View rootView;
    /**
     * Held so onDestroyView can cancel the same task instances that onCreateView started; both are
     * replaced each time the view is created again.
     */
    private showMyTest myTestLoad;
    private showPopularTest popularTestLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_test, container, false);
        database = new MasterDatabase(getActivity());

        // Init all view
        view_all_allTest = rootView.findViewById(R.id.view_all_allTest);
        txt_attempted = rootView.findViewById(R.id.txt_attempted);

        // Setting on click listener
        view_all_allTest.setOnClickListener(listener);
        txt_attempted.setOnClickListener(listener);

        // Create task for View Data
        myTestLoad = new showMyTest();
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets the two queries run at the same time,
        // where plain execute would queue them one after the other on AsyncTask's serial executor.
        myTestLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        popularTestLoad = new showPopularTest();
        popularTestLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Return View
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load that ends after the view is gone must not fill it (its activity may be gone too).
        myTestLoad.cancel(false);
        popularTestLoad.cancel(false);
    }

    /* Show my Test*/
    private class showMyTest extends AsyncTask<Void, Void, List<MyPackageItem>> {
        @Override
        protected List<MyPackageItem> doInBackground(final Void... params) {
            return database.getMyTestSeries();
        }

        @Override
        protected void onPostExecute(final List<MyPackageItem> result) {
            super.onPostExecute(result);
            // The adapter is built even for an empty list, and its item count decides the branch,
            // so with zero rows the header and list stay in whatever state the layout gives them.
            final TestMyAdapter adapter = new TestMyAdapter(result);
            if (adapter.getItemCount() > 0) {
                rootView.findViewById(R.id.my_test).setVisibility(View.VISIBLE);
                final RecyclerView rv_my_test = rootView.findViewById(R.id.rv_myTest);
                rv_my_test.setVisibility(View.VISIBLE);
                // Each view creation inflates a fresh RecyclerView, so adding the decoration here
                // once per load does not stack offsets.
                rv_my_test.addItemDecoration(new ItemOffsetDecoration(requireActivity(), R.dimen.testangle_1_dp));
                rv_my_test.setAdapter(adapter);
                adapter.setOnItemClickListener(pos -> {
                    // result is the same list handed to the adapter, so pos indexes the row that
                    // was tapped.
                    MyPackageItem item = result.get(pos);
                    //Setting Package Data
                    MainConstant.Package_Id = item.getId();
                    MainConstant.Package_Name = item.getName();
                    MainConstant.Package_Image = item.getImage();
                    MainConstant.Package_Validity = item.getValidity();
                    //Open Test Exams Activity
                    Intent intent = new Intent(getActivity(), TestExamsActivity.class);
                    startActivity(intent);
                });
            }
        }
    }

    /* Show Popular Test */
    private class showPopularTest extends AsyncTask<Void, Void, List<PackageTable>> {
        @Override
        protected List<PackageTable> doInBackground(Void... voids) {
            return database.getTestSeries(false);
        }

        @Override
        protected void onPostExecute(List<PackageTable> packageTables) {
            super.onPostExecute(packageTables);
            final TestAllAdapter adapter = new TestAllAdapter(getActivity(), packageTables);
            if (adapter.getItemCount() > 0) {
                rootView.findViewById(R.id.popular_test).setVisibility(View.VISIBLE);
                final RecyclerView rv_allTest = rootView.findViewById(R.id.rv_allTest);
                rv_allTest.setVisibility(View.VISIBLE);
                rv_allTest.addItemDecoration(new ItemOffsetDecoration(requireActivity(), R.dimen.testangle_1_dp));
                rv_allTest.setAdapter(adapter);
                // Here the whole PackageTable row goes through MainConstant.setPackageData rather
                // than being copied field by field, and the tap opens TestDetailsActivity, not the
                // exams screen.
                adapter.setOnItemClickListener(pos -> {
                    //Setting Package Data
                    MainConstant.setPackageData(packageTables.get(pos));
                    // Open Test Details Activity
                    Intent intent = new Intent(getActivity(), TestDetailsActivity.class);
                    startActivity(intent);
                });
            }
        }
    }

    /* On Click Listener For click option in Tests */
    private final View.OnClickListener listener = view -> {
        // Views are matched by identity; only these two views carry this listener, and both
        // branches pass false to openFragment.
        if (view == txt_attempted) {
            // All Attempted Test Fragment
            ((MainActivity) requireActivity()).openFragment(new TestAllAttemptedFragment(), false);
        } else if (view == view_all_allTest) {
            // All Test Fragment
            ((MainActivity) requireActivity()).openFragment(new TestAllFragment(), false);
        }
    };

    /* On Resume*/
    @Override
    public void onResume() {
        // Set in onResume so the title is applied again each time this fragment returns to the
        // foreground, not only when it is first created.
        super.onResume();
        ((MainActivity) requireActivity()).setToolbarTitle("Test Series");
    }
}
