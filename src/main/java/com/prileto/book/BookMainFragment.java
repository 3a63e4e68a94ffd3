/*
 * Builds the book store landing page: a banner slider and three horizontal rows of packages, each
 * filled by its own background database query. Every task's onPostExecute finds its views through
 * the saved rootView and binds its results, hiding a section when nothing comes back. Taps on a
 * row item, or on a banner linked to a package, go through viewPackage, which stores the package
 * in shared MainConstant state and picks the next screen by package type and purchase state. Each
 * row's "view all" link opens HomeCustomFragment in MainActivity with the same tag and a title.
 */
package com.prileto.book;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.course.activity.CourseDetailsActivity;
import com.prileto.course.activity.CourseSubjectsActivity;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.BannerTable;
import com.prileto.database.tables.PackageTable;
import com.prileto.home.HomeCustomFragment;
import com.prileto.main.activity.MainActivity;
import com.prileto.test.activity.TestDetailsActivity;
import com.prileto.test.activity.TestExamsActivity;
import com.prileto.util.MainConstant;
import com.smarteist.autoimageslider.SliderView;

import java.util.List;

public class BookMainFragment extends Fragment {

    private MasterDatabase database;
    /**
     * Kept as a field because the task callbacks look up their views after onCreateView has
     * returned.
     */
    private View rootView;
    private AsyncTask<Void, Void, List<BannerTable>> bannerTask;

    public BookMainFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book_main, container, false);

        database = new MasterDatabase(getActivity());

        // All four queries run in parallel on the thread pool and may finish in any order; each
        // one touches only its own section. Only the banner task is kept so it can be cancelled.
        bannerTask = new bannerSlider().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new bestSellingNotes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new jpscMaterial().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new jsscMaterial().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Its result binds the banners with the fragment's activity, which may be gone by then.
        bannerTask.cancel(false);
    }

    /**
     * Routing, traced: type "BOOK" always opens BookDetailsActivity; "EXAM" opens
     * TestExamsActivity if purchased and TestDetailsActivity if not; any other type opens
     * CourseSubjectsActivity if purchased and CourseDetailsActivity if not.
     */
    private void viewPackage(PackageTable table) {
        // The package is stored in shared static state before launch; the intents below carry no
        // extras.
        MainConstant.setPackageData(table);

        Intent intent;
        if (table.getType().equals("BOOK")) {
            intent = new Intent(getActivity(), BookDetailsActivity.class);
        } else {
            if (table.isPurchased()) {
                intent = table.getType().equals("EXAM") ?
                        new Intent(getActivity(), TestExamsActivity.class) :
                        new Intent(getActivity(), CourseSubjectsActivity.class);
            } else {
                intent = table.getType().equals("EXAM") ?
                        new Intent(getActivity(), TestDetailsActivity.class) :
                        new Intent(getActivity(), CourseDetailsActivity.class);
            }
        }
        startActivity(intent);
    }

    private class bannerSlider extends AsyncTask<Void, Void, List<BannerTable>> {
        @Override
        protected List<BannerTable> doInBackground(Void... voids) {
            // Asks only for banners in the "BOOK" category.
            return database.getBanner("BOOK");
        }

        @Override
        protected void onPostExecute(final List<BannerTable> bannerTableItems) {
            super.onPostExecute(bannerTableItems);
            final SliderView imageSlider = rootView.findViewById(R.id.imageSlider);

            // The slider starts hidden and is shown only when there is at least one banner.
            imageSlider.setVisibility(View.GONE);
            BookSliderAdapter adapter = new BookSliderAdapter(getActivity(), bannerTableItems);

            if (adapter.getCount() > 0) {
                imageSlider.setVisibility(View.VISIBLE);
                imageSlider.setAutoCycleDirection(SliderView.LAYOUT_DIRECTION_LTR);
                imageSlider.setSliderAdapter(adapter);
                // Each slide stays for 3 seconds before auto-cycling to the next.
                imageSlider.setScrollTimeInSec(3);
                imageSlider.setAutoCycle(true);
                imageSlider.startAutoCycle();
                adapter.setOnItemClickListener(packageId -> {
                    // banners without a linked package carry the literal "null"
                    if (!packageId.equals("null")) {
                        // The package lookup runs as a second background query, with the banner's
                        // id passed as the task parameter.
                        new BannerClickEvent().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packageId);
                    }
                });
            }
        }
    }

    private class BannerClickEvent extends AsyncTask<String, Void, PackageTable> {
        @Override
        protected PackageTable doInBackground(String... strings) {
            return database.getPackage(strings[0]);
        }

        @Override
        protected void onPostExecute(PackageTable packageTable) {
            super.onPostExecute(packageTable);
            // A null result means no package matched the id, and the tap is ignored.
            if (packageTable != null)
                viewPackage(packageTable);
        }
    }

    private class bestSellingNotes extends AsyncTask<Void, Void, List<PackageTable>> {
        @Override
        protected List<PackageTable> doInBackground(Void... voids) {
            // The tag selects which packages fill the best-selling row; the "view all" link reuses
            // the same tag so its list matches.
            return database.getPackageByTag("BBEST");
        }

        @Override
        protected void onPostExecute(final List<PackageTable> packageTableItems) {
            super.onPostExecute(packageTableItems);
            LinearLayout linearLayout = rootView.findViewById(R.id.bestSellingBook);
            RecyclerView recyclerView = rootView.findViewById(R.id.rv_bestSellingBook);

            BookPackageAdapter adapter = new BookPackageAdapter(getActivity(), packageTableItems);

            // A null or empty result hides the whole section, heading and link included.
            if (adapter.getItemCount() > 0) {
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(position -> viewPackage(packageTableItems.get(position)));
                TextView textView = rootView.findViewById(R.id.view_all_bestSellingBook);
                textView.setOnClickListener(v -> ((MainActivity) requireActivity()).openFragment(new HomeCustomFragment("BBEST", "Best Selling Notes"), false));
            } else {
                linearLayout.setVisibility(View.GONE);
            }
        }
    }

    private class jpscMaterial extends AsyncTask<Void, Void, List<PackageTable>> {
        @Override
        protected List<PackageTable> doInBackground(Void... voids) {
            // Same pattern as the best-selling row, using tag "BJPSC".
            return database.getPackageByTag("BJPSC");
        }

        @Override
        protected void onPostExecute(final List<PackageTable> packageTableItems) {
            super.onPostExecute(packageTableItems);
            LinearLayout linearLayout = rootView.findViewById(R.id.jpsc);
            RecyclerView recyclerView = rootView.findViewById(R.id.rv_jpsc);

            BookPackageAdapter adapter = new BookPackageAdapter(getActivity(), packageTableItems);

            if (adapter.getItemCount() > 0) {
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(position -> viewPackage(packageTableItems.get(position)));
                TextView textView = rootView.findViewById(R.id.view_all_jpsc);
                textView.setOnClickListener(v -> ((MainActivity) requireActivity()).openFragment(new HomeCustomFragment("BJPSC", "JPSC Material"), false));
            } else {
                linearLayout.setVisibility(View.GONE);
            }
        }
    }

    private class jsscMaterial extends AsyncTask<Void, Void, List<PackageTable>> {
        @Override
        protected List<PackageTable> doInBackground(Void... voids) {
            // Same pattern as the best-selling row, using tag "BJSSC".
            return database.getPackageByTag("BJSSC");
        }

        @Override
        protected void onPostExecute(final List<PackageTable> packageTableItems) {
            super.onPostExecute(packageTableItems);
            LinearLayout linearLayout = rootView.findViewById(R.id.jssc);
            RecyclerView recyclerView = rootView.findViewById(R.id.rv_jssc);

            BookPackageAdapter adapter = new BookPackageAdapter(getActivity(), packageTableItems);

            if (adapter.getItemCount() > 0) {
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(position -> viewPackage(packageTableItems.get(position)));
                TextView textView = rootView.findViewById(R.id.view_all_jssc);
                textView.setOnClickListener(v -> ((MainActivity) requireActivity()).openFragment(new HomeCustomFragment("BJSSC", "JSSC Material"), false));
            } else {
                linearLayout.setVisibility(View.GONE);
            }
        }
    }
}
