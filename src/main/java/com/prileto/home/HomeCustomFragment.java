/*
 * Shows the packages that carry one tag as a list, or a message in place of the list when there
 * are none. The tag and a toolbar title arrive as fragment arguments and are read back in
 * onCreateView. A background task then loads the matching packages from MasterDatabase and fills
 * the RecyclerView on the main thread. Tapping a row stores the package in MainConstant and starts
 * an activity chosen by the package's type and purchase state. The task is cancelled when the view
 * is destroyed.
 */
package com.prileto.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.book.BookDetailsActivity;
import com.prileto.course.activity.CourseDetailsActivity;
import com.prileto.course.activity.CourseSubjectsActivity;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.PackageTable;
import com.prileto.main.activity.MainActivity;
import com.prileto.packages.PackageExpandAdapter;
import com.prileto.test.activity.TestDetailsActivity;
import com.prileto.test.activity.TestExamsActivity;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.MainConstant;

import java.util.List;

public class HomeCustomFragment extends Fragment {

    private String category;
    private String title;
    private RecyclerView recyclerView;
    private TextView message;
    /**
     * Kept so onDestroyView can cancel the load started for the current view.
     */
    private AsyncTask<Void, Void, List<PackageTable>> showPackagesTask;

    /**
     * Empty constructor the framework uses when it re-creates the fragment; category and title
     * then come back from the saved arguments bundle.
     */
    public HomeCustomFragment() {
    }

    /**
     * Stores category and title in the arguments rather than in fields, so they survive
     * re-creation and are read in onCreateView.
     */
    public HomeCustomFragment(String category, String title) {
        Bundle arguments = new Bundle();
        arguments.putString("category", category);
        arguments.putString("title", title);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {

        View rootView = layoutInflater.inflate(R.layout.fragment_home_custom, viewGroup, false);
        category = requireArguments().getString("category");
        title = requireArguments().getString("title");

        recyclerView = rootView.findViewById(R.id.recyclerView);
        message = rootView.findViewById(R.id.message);

        showPackagesTask = new showPackages().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With false a running query is not interrupted, but a cancelled AsyncTask calls
        // onCancelled instead of onPostExecute, so the views of the destroyed layout are not
        // touched.
        showPackagesTask.cancel(false);
    }

    private class showPackages extends AsyncTask<Void, Void, List<PackageTable>> {

        @Override
        protected List<PackageTable> doInBackground(Void... voids) {
            return new MasterDatabase(getActivity()).getPackageByTag(category);
        }

        @Override
        protected void onPostExecute(List<PackageTable> packageTableItems) {

            super.onPostExecute(packageTableItems);

            // An empty result hides the list and shows the message view instead.
            if (packageTableItems.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);
            } else {
                PackageExpandAdapter adapter = new PackageExpandAdapter(getActivity(), packageTableItems);
                message.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.addItemDecoration(new ItemOffsetDecoration(requireActivity(), R.dimen.testangle_1_dp));
                recyclerView.setAdapter(adapter);
                // The click gives an adapter position, used as an index into the same list the
                // adapter displays.
                adapter.setOnItemClickListener(position -> viewPackage(packageTableItems.get(position)));
            }
        }
    }

    private void viewPackage(PackageTable packageTable) {

        // The package is handed over through MainConstant, not as an Intent extra, before the
        // activity is started.
        MainConstant.setPackageData(packageTable);

        // BOOK always opens BookDetailsActivity whatever the purchase state. A purchased EXAM
        // opens TestExamsActivity and any other purchased type CourseSubjectsActivity. An
        // unpurchased EXAM opens TestDetailsActivity and any other unpurchased type
        // CourseDetailsActivity.
        Intent intent = packageTable.getType().equals("BOOK") ? new Intent(getActivity(), BookDetailsActivity.class) : packageTable.isPurchased() ? packageTable.getType().equals("EXAM") ? new Intent(getActivity(), TestExamsActivity.class) : new Intent(getActivity(), CourseSubjectsActivity.class) : packageTable.getType().equals("EXAM") ? new Intent(getActivity(), TestDetailsActivity.class) : new Intent(getActivity(), CourseDetailsActivity.class);

        startActivity(intent);
    }

    @Override
    public void onResume() {

        super.onResume();

        ((MainActivity) requireActivity()).setToolbarTitle(title);
    }
}
