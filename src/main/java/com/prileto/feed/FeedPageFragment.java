/*
 * Shows a list of doubts for one page type ("FEED", "ALL" or "MY") and lets the user like, comment
 * on, share, edit, delete or report each one. Each resume starts background loads: "FEED" pages
 * fetch the feed list directly, the others first fetch subjects, whose load then fetches the
 * unfiltered list and whose row clicks refetch it by subject. Every feed load replaces the shared
 * feedTables list and feedAdapter, and the like and delete tasks later change that same list and
 * adapter in place. Like and delete update the local database as well as calling the server, while
 * report only calls the server.
 */
package com.prileto.feed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.FeedSubjectTable;
import com.prileto.database.tables.FeedTable;
import com.prileto.main.activity.MainActivity;
import com.prileto.util.CustomAlert;
import com.prileto.util.JsonUtils;
import com.prileto.util.MainConstant;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class FeedPageFragment extends Fragment {

    private List<FeedTable> feedTables;
    private FeedAdapter feedAdapter;
    private RecyclerView recyclerView, recyclerViewSubject;
    private TextView message;

    private MasterDatabase database;
    private String pageType;
    private CustomAlert customAlert;
    private FeedSubjectAdapter feedSubjectAdapter;

    public FeedPageFragment() {
    }

    /**
     * The page type goes into the arguments bundle rather than a field so that it is still there
     * when the system recreates the fragment through the empty constructor.
     */
    public FeedPageFragment(String pageType) {
        Bundle arguments = new Bundle();
        arguments.putString("PAGE_TYPE", pageType);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_page, container, false);
        // Read here, so every later step (onResume and the background tasks) depends on
        // onCreateView having run first.
        pageType = requireArguments().getString("PAGE_TYPE");

        //region CONTROLS

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerViewSubject = view.findViewById(R.id.recyclerViewSubject);
        message = view.findViewById(R.id.message);
        database = new MasterDatabase(getActivity());
        customAlert = new CustomAlert();

        //endregion

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loaded on each resume, so a page shown again lists the doubts added meanwhile (a new
        // doubt, after FeedNewFragment switches to "My Doubt").
        if (pageType.equals("FEED")) {
            recyclerViewSubject.setVisibility(View.GONE);
            new showFeeds().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1");
        } else {
            new showFeedSubjects().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            recyclerViewSubject.setVisibility(View.VISIBLE);
        }

        // Title and list query are chosen independently: "FEED" and any unknown type both get the
        // "Feeds" title.
        if (pageType.equals("ALL")) {
            ((MainActivity) requireActivity()).setToolbarTitle("All Doubts");
        } else if (pageType.equals("MY")) {
            ((MainActivity) requireActivity()).setToolbarTitle("My Doubts");
        } else {
            ((MainActivity) requireActivity()).setToolbarTitle("Feeds");
        }
    }

    /**
     * Loads the feed list for one subject id off the main thread and then rebuilds the adapter, so
     * each run discards the previous list and its click handlers.
     */
    private class showFeeds extends AsyncTask<String, Void, List<FeedTable>> {
        @Override
        protected List<FeedTable> doInBackground(String... strings) {
            String subjectId = strings[0];
            if (pageType.equals("ALL")) {
                // A subject id of "1" selects the unfiltered query, and any other id filters by
                // that subject.
                if (subjectId.equals("1")) {
                    return database.getFeeds();
                } else {
                    return database.getFeedsBySubjectId(subjectId);
                }
            } else if (pageType.equals("MY")) {
                if (subjectId.equals("1")) {
                    return database.getFeedsByStudentId(MainConstant.User_Id);
                } else {
                    return database.getFeedsByStudentIdAndSubjectId(MainConstant.User_Id, subjectId);
                }
            }
            // Reached for every page type other than "ALL" and "MY", including "FEED", and the
            // subject id is ignored here.
            return database.getFeedsByStudentId("1");
        }

        @Override
        protected void onPostExecute(List<FeedTable> feedTables) {
            super.onPostExecute(feedTables);

            // The field is the same list object the adapter holds, which lets deleteFeed remove an
            // item from it and then notify the adapter by position.
            FeedPageFragment.this.feedTables = feedTables;
            feedAdapter = new FeedAdapter(getActivity(), FeedPageFragment.this.feedTables);
            recyclerView.setAdapter(feedAdapter);

            feedAdapter.setOnItemClickListener(new FeedAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(FeedTable item) {

                }

                @Override
                public void onOptionClick(FeedTable item, View view, ImageView postImage) {
                    PopupMenu popup = new PopupMenu(requireActivity(), view);
                    popup.getMenuInflater().inflate(R.menu.menu_feed, popup.getMenu());

                    // The owner of a doubt sees edit and delete but not report, and everyone else
                    // sees only report.
                    if (item.getStudentId().equals(MainConstant.User_Id)) {
                        popup.getMenu().removeItem(R.id.report);
                    } else {
                        popup.getMenu().removeItem(R.id.edit);
                        popup.getMenu().removeItem(R.id.delete);
                    }

                    popup.show();

                    popup.setOnMenuItemClickListener(menuItem -> {
                        switch (menuItem.getItemId()) {
                            case R.id.delete:
                                new deleteFeed().execute(item);
                                break;
                            case R.id.edit:
                                // The drawable is cast before the image check, and when the stored
                                // image is "NULL" the editor gets a null bitmap instead of the
                                // drawable's bitmap.
                                BitmapDrawable drawable = (BitmapDrawable) postImage.getDrawable();
                                if (item.getImage().equals("NULL")) {
                                    ((MainActivity) requireActivity()).openFragment(new FeedNewFragment(item, null), false);
                                } else {
                                    ((MainActivity) requireActivity()).openFragment(new FeedNewFragment(item, drawable.getBitmap()), false);
                                }
                                break;
                            case R.id.report:
                                new reportFeed().execute(item.getId());
                                break;
                        }
                        // Returning false leaves the click unconsumed, and all three actions above
                        // are started before that.
                        return false;
                    });
                }

                @Override
                public void onLikeClick(FeedTable item) {
                    // The local like is only toggled while a network is reported, so the local
                    // count and the server request are kept together.
                    if (!JsonUtils.isNetworkAvailable(requireActivity())) {
                        customAlert.warning(getActivity(), "INTERNET CONNECTION REQUIRED");
                    } else {
                        new likeFeed().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
                    }
                }

                @Override
                public void onCommentClick(FeedTable item) {
                    if (!JsonUtils.isNetworkAvailable(requireActivity())) {
                        customAlert.warning(getActivity(), "INTERNET CONNECTION REQUIRED");
                    } else {
                        FeedCommentFragment feedCommentFragment = new FeedCommentFragment(item);
                        // showNow runs the transaction at once, so getDialog can be read straight
                        // after to attach the cancel listener, which redraws the whole list.
                        feedCommentFragment.showNow(getChildFragmentManager(), "TESTANGLE");
                        Objects.requireNonNull(feedCommentFragment.getDialog()).setOnCancelListener(dialog -> feedAdapter.notifyDataSetChanged());
                    }
                }

                @Override
                public void onShareClick(FeedTable item, ImageView feedImage) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);

                    String dynamicLinkUri = getString(R.string.feed_share_link);

                    if (item.getImage().equals("NULL")) {
                        shareIntent.setType("text/plain");
                    } else {
                        Bitmap bitmap = ((BitmapDrawable) feedImage.getDrawable()).getBitmap();
                        // The bitmap is taken from the ImageView, so the picture shown on screen
                        // is what gets shared. It is written to the shared image store under a
                        // millisecond timestamp title, and the returned URI string is parsed for
                        // EXTRA_STREAM. The text goes alone when the media store takes none.
                        String path = MediaStore.Images.Media.insertImage(requireActivity().getContentResolver(), bitmap, String.valueOf(System.currentTimeMillis()), null);
                        shareIntent.setType(path != null ? "image/png" : "text/plain");

                        if (path != null) shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                    }

                    // With a title "Fractions" the text becomes "Fractions", a blank line, the
                    // share text, a line break, then the link.
                    String shareText = item.getTitle() + "<br>";
                    shareText = shareText + "<br>";
                    shareText = shareText + getString(R.string.feed_share_text) + "<br>";
                    shareText += dynamicLinkUri;

                    // fromHtml reduces any markup in the title or string resources to plain text
                    // before sending, and each <br> to a line break.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, HtmlCompat.fromHtml(shareText, 0).toString());

                    // The chooser always shows, even when the image could not be stored and only
                    // text is sent.
                    FeedPageFragment.this.startActivity(Intent.createChooser(shareIntent, "Share"));
                }
            });

            // The empty-state message is shown only when the loaded list has no rows.
            if (feedAdapter.getItemCount() > 0) {
                message.setVisibility(View.GONE);
            } else {
                message.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the subject bar and then starts the first feed load, so on non-"FEED" pages the feed
     * list waits for the subject query to finish.
     */
    private class showFeedSubjects extends AsyncTask<Void, Void, List<FeedSubjectTable>> {
        @Override
        protected List<FeedSubjectTable> doInBackground(Void... voids) {
            return database.getFeedSubjects();
        }

        @Override
        protected void onPostExecute(List<FeedSubjectTable> feedSubjectTables) {
            super.onPostExecute(feedSubjectTables);

            feedSubjectAdapter = new FeedSubjectAdapter(feedSubjectTables);
            recyclerViewSubject.setAdapter(feedSubjectAdapter);

            feedSubjectAdapter.setOnItemClickListener(item -> {
                // Highlights the tapped subject by its index in the loaded list and then reloads
                // the feeds filtered by that subject's id.
                feedSubjectAdapter.setActivePosition(feedSubjectTables.indexOf(item));
                new showFeeds().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getId());
            });

            // Initial load uses "1" while the subject adapter's active position starts at 0.
            new showFeeds().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1");
        }
    }

    /**
     * Sends a report for one feed id and shows either a success toast or the returned status or
     * error text.
     */
    private class reportFeed extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customAlert.progress(getActivity(), "Reporting Please Wait...");
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url = "https://restapi.example/Feeds/reportFeed/" + strings[0];
                JSONObject object = new JSONObject(JsonUtils.getJSONString(url));

                return object.getString("STATUS");
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null", so the
                // equals check in onPostExecute cannot fail on null.
                return String.valueOf(e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);

            // Closes the progress dialog opened in onPreExecute, which relies on
            // customAlert.dialog being the one progress created.
            customAlert.dialog.dismiss();
            if (status.equals("SUCCESS")) {
                Toast.makeText(getActivity(), "Reported Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the like toggle to the server and has no onPostExecute, so its reply or error text is
     * not used anywhere.
     */
    private class likeFeedServer extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                return JsonUtils.getJSONString("https://restapi.example/Feeds/like/" + strings[0]);
            } catch (Exception e) {
                return e.getLocalizedMessage();
            }
        }
    }

    /**
     * Toggles the like locally first: the flag flips and the count string moves by one, so "5"
     * unliked becomes "6" liked, and the row is saved to the database before the server is told.
     */
    private class likeFeed extends AsyncTask<FeedTable, Void, String> {

        private FeedTable feedTable;

        @Override
        protected String doInBackground(FeedTable... feedTables) {
            try {
                feedTable = feedTables[0];
                if (feedTable.isLiked()) {
                    feedTable.setLiked(false);
                    feedTable.setLike(String.valueOf(Integer.parseInt(feedTable.getLike()) - 1));
                } else {
                    feedTable.setLiked(true);
                    feedTable.setLike(String.valueOf(Integer.parseInt(feedTable.getLike()) + 1));
                }
                // Any parse or database failure is swallowed, yet onPostExecute still refreshes
                // and sends the server request, because feedTable is assigned before anything can
                // throw.
                database.updateFeed(feedTable);
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);

            // The adapter holds the same FeedTable object that was changed, so a refresh is enough
            // to show the new count.
            feedAdapter.notifyDataSetChanged();
            new likeFeedServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, feedTable.getId());
        }
    }

    private class deleteFeed extends AsyncTask<FeedTable, Void, String> {

        private FeedTable feedTable;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customAlert.progress(getActivity(), "Deleting Your Doubt Please Wait...");
        }

        @Override
        protected String doInBackground(FeedTable... feedTables) {
            try {
                this.feedTable = feedTables[0];
                // The local row is marked "Deleted" only after the server reports "SUCCESS", so a
                // failed request leaves the database unchanged.
                String url = "https://restapi.example/Feeds/deleteFeed/" + this.feedTable.getId();
                JSONObject object = new JSONObject(JsonUtils.getJSONString(url));

                if (object.getString("STATUS").equals("SUCCESS")) {
                    this.feedTable.setStatus("Deleted");
                    database.updateFeed(this.feedTable);
                }

                return object.getString("STATUS");
            } catch (Exception e) {
                return String.valueOf(e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);

            customAlert.dialog.dismiss();
            // Only on success is the item dropped from the shared list, and any other value,
            // including error text, is shown as a toast.
            if (string.equals("SUCCESS")) {
                // Position must be taken before the item leaves the list
                int position = feedTables.indexOf(feedTable);
                feedTables.remove(feedTable);
                feedAdapter.notifyItemRemoved(position);

                Toast.makeText(getActivity(), "Doubt Deleted Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
