/*
 * Builds the Doubts screen: a tab strip over a pager whose four pages are only created after a
 * chain of background steps has made sure the local database holds feed subjects and feeds.
 * onCreateView starts checkFeedSubjects, which reads the stored subject timestamp. With none it
 * runs a full download, getFeedSubjects, then checkFeeds; otherwise it runs checkFeeds and a
 * partial refresh, updateFeedSubjects, side by side. checkFeeds repeats that pattern for feeds and
 * ends by calling setupViewPager. The field load holds whichever chain step is running so the
 * view's teardown can stop it. The side refreshes are not held there.
 */
package com.prileto.feed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.FeedSubjectTable;
import com.prileto.database.tables.FeedTable;
import com.prileto.database.tables.KeyValueTable;
import com.prileto.main.activity.MainActivity;
import com.prileto.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedFragment extends Fragment {


    /**
     * Static and reassigned on every view creation; FeedNewFragment reaches it to move to the "My
     * Doubt" tab after a submit.
     */
    public static ViewPager viewPager;
    private ProgressBar progressBar;
    private MasterDatabase database;
    /** The step of the open chain now running (one runs at a time), cancelled with the view. */
    private AsyncTask<?, ?, ?> load;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View root = inflater.inflate(R.layout.fragment_feed, container, false);


        TabLayout tabLayout = root.findViewById(R.id.tabLayout);
        viewPager = root.findViewById(R.id.myViewPager);
        progressBar = root.findViewById(R.id.progressBar);

        // Opened per view; each background step in this class reads and writes through it.
        database = new MasterDatabase(getActivity());


        // The tabs are bound before the pager has an adapter, so no tabs show until setupViewPager
        // runs at the end of the chain.
        tabLayout.setupWithViewPager(viewPager);
        // Stored in load so onDestroyView can cancel the first step; each later step overwrites
        // load with itself.
        load = new checkFeedSubjects().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return root;
    }


    /**
     * Index order matters: 0 All, 1 My, 2 Ask, 3 Feed. FeedNewFragment jumps to index 1 after a
     * new doubt. The Ask page gets a null table, so it opens as an empty new-doubt form.
     */
    private void setupViewPager(ViewPager viewPager) {
        FeedTabAdapter adapter = new FeedTabAdapter(getChildFragmentManager());
        adapter.addFragment(new FeedPageFragment("ALL"), "All Doubt");
        adapter.addFragment(new FeedPageFragment("MY"), "My Doubt");
        adapter.addFragment(new FeedNewFragment(null, null), "Ask Doubt");
        adapter.addFragment(new FeedPageFragment("FEED"), "Feed");
        viewPager.setAdapter(adapter);
    }


    /**
     * First step: reads the subject timestamp on a worker thread, then picks full download or
     * partial refresh on the main thread.
     */
    private class checkFeedSubjects extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return database.getKeyValue("FEEDS_SUBJECT_LAST_UPDATE");
        }

        @Override
        protected void onPostExecute(String lastUpdate) {
            super.onPostExecute(lastUpdate);

            // A stored text of "null" counts as missing, the same as no row at all.
            if (lastUpdate == null || lastUpdate.equals("null")) {
                load = new getFeedSubjects().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                load = new checkFeeds().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Not stored in load, so onDestroyView cannot cancel it; it runs alongside
                // checkFeeds and gets the old timestamp as strings[0].
                new updateFeedSubjects().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lastUpdate);
            }


        }
    }


    /**
     * Full subject download, used only when no subject timestamp is stored; a spinner shows while
     * it runs.
     */
    private class getFeedSubjects extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String response;
            try {

                response = JsonUtils.getJSONString("https://api.doubts.example/Feeds/getSubjects/");
                JSONObject mainObject = new JSONObject(response);

                JSONArray jsonArray = mainObject.getJSONArray("FEED_SUBJECTS");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.getJSONObject(i);

                    FeedSubjectTable subjectTable = new FeedSubjectTable();
                    subjectTable.setId(data.getString("ID"));
                    subjectTable.setTitle(data.getString("TITLE"));
                    subjectTable.setOrdering(data.getInt("ORDERING"));
                    subjectTable.setStatus(data.getBoolean("STATUS"));


                    database.addFeedSubject(subjectTable);

                }

                // Written only after every row is stored, in whole seconds; for example 12345678
                // ms is stored as "12345". If any row fails, the catch skips this write, so the
                // next open tries a full download again.
                KeyValueTable table = new KeyValueTable();
                table.setId("FEEDS_SUBJECT_LAST_UPDATE");
                table.setValue(String.valueOf(System.currentTimeMillis() / 1000));
                database.addKeyValue(table);


            } catch (Exception ignored) {

            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
            // The chain goes on to feeds even if the download failed, because errors are swallowed
            // above.
            load = new checkFeeds().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Partial subject refresh: the last timestamp is appended to the request path, and rows are
     * parsed and stored the same way as in the full download.
     */
    private class updateFeedSubjects extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {

            String response;
            try {
                response = JsonUtils.getJSONString("https://api.doubts.example/Feeds/getSubjects/" + strings[0]);
                JSONObject mainObject = new JSONObject(response);

                JSONArray jsonArray = mainObject.getJSONArray("FEED_SUBJECTS");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.getJSONObject(i);


                    FeedSubjectTable subjectTable = new FeedSubjectTable();
                    subjectTable.setId(data.getString("ID"));
                    subjectTable.setTitle(data.getString("TITLE"));
                    subjectTable.setOrdering(data.getInt("ORDERING"));
                    subjectTable.setStatus(data.getBoolean("STATUS"));


                    database.addFeedSubject(subjectTable);

                }

                KeyValueTable table = new KeyValueTable();
                table.setId("FEEDS_SUBJECT_LAST_UPDATE");
                table.setValue(String.valueOf(System.currentTimeMillis() / 1000));
                // A new timestamp is written only on success, so a failed refresh resends the old
                // one next time.
                database.addKeyValue(table);

            } catch (Exception ignored) {

            }
            return null;
        }
    }

    /**
     * Second check: decides between a full feed download and building the pages at once from local
     * rows.
     */
    private class checkFeeds extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return database.getKeyValue("FEEDS_LAST_UPDATE");
        }

        @Override
        protected void onPostExecute(String lastUpdate) {
            super.onPostExecute(lastUpdate);

            if (lastUpdate == null || lastUpdate.equals("null")) {
                load = new getFeeds().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // The pages are built from rows already stored, while updateFeeds adds newer rows
                // in the background.
                setupViewPager(viewPager);
                new updateFeeds().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lastUpdate);
            }


        }
    }


    /**
     * Full feed download, used only when no feed timestamp is stored.
     */
    private class getFeeds extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String response;
            try {

                response = JsonUtils.getJSONString("https://api.doubts.example/Feeds/getFeeds/");
                setFeedData(new JSONObject(response));


            } catch (Exception ignored) {

            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
            // The pages are built even if the download failed, and they show whatever rows the
            // database already holds.
            setupViewPager(viewPager);
        }
    }

    private class updateFeeds extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {

            String response;
            try {
                response = JsonUtils.getJSONString("https://api.doubts.example/Feeds/getFeeds/" + strings[0]);
                setFeedData(new JSONObject(response));

            } catch (Exception ignored) {

            }
            return null;
        }
    }


    /**
     * Runs on worker threads, for both the full download and the partial feed refresh. It maps
     * each FEEDS entry to a FeedTable and stores it. Any exception ends the loop quietly, keeping
     * the rows stored before it.
     */
    private void setFeedData(JSONObject mainObject) {


        try {
            JSONArray jsonArray = mainObject.getJSONArray("FEEDS");


            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject data = jsonArray.getJSONObject(i);

                FeedTable feedTable = new FeedTable();
                feedTable.setId(data.getString("ID"));
                feedTable.setSubjectId(data.getString("SUBJECT_ID"));
                feedTable.setTitle(data.getString("TITLE"));

                // A JSON null reads back as the text "null". That case, like a literal "null",
                // becomes the "NULL" marker that FeedNewFragment checks. Any other value is turned
                // into a full image path.
                if (data.getString("IMAGE") != null && !data.getString("IMAGE").equals("null")) {
                    feedTable.setImage("https://api.doubts.example/feed/post/" + data.getString("IMAGE"));
                } else {
                    feedTable.setImage("NULL");
                }

                feedTable.setLike(data.getString("LIKE"));
                feedTable.setComment(data.getString("COMMENT"));
                feedTable.setLiked(data.getBoolean("IS_LIKED"));
                feedTable.setStudentId(data.getString("STUDENT_ID"));
                feedTable.setStudentName(data.getString("STUDENT_NAME"));
                feedTable.setStudentPhoto(data.getString("STUDENT_PHOTO"));

                feedTable.setStatus(data.getString("STATUS"));

                feedTable.setCreated(data.getString("CREATED"));
                feedTable.setModified(data.getString("MODIFIED"));

                database.addFeed(feedTable);


            }

            // Stamped only after the whole loop succeeds, so a partial failure leaves the old
            // timestamp for the next refresh.
            KeyValueTable table = new KeyValueTable();
            table.setId("FEEDS_LAST_UPDATE");
            table.setValue(String.valueOf(System.currentTimeMillis() / 1000));
            database.addKeyValue(table);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With cancel(false) a running doInBackground still finishes, but onPostExecute is
        // skipped. That stops the chain before it touches views that are gone. Only the step held
        // in load is stopped.
        load.cancel(false);
    }

    @Override
    public void onResume() {
        // Resets the toolbar title on each resume; the cast requires the host to be MainActivity.
        super.onResume();
        ((MainActivity) requireActivity()).setToolbarTitle("Doubts");
    }
}
