/*
 * Lists downloaded videos read from the local database and lets the user play or delete them.
 * getDownloadedVideo loads the list on a background thread. Back on the main thread, it builds a
 * new adapter over that same list and attaches the click handlers. This load runs when the view is
 * created and again on every resume. A tap, or Play in the long-press sheet, runs playVideo.
 * playVideo checks on a background thread that the video's course is purchased, stores the player
 * data, and then opens the player or shows a warning. Delete removes the download through the
 * tracker, then removes the row from the shared list.
 */
package com.prileto.download.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.prileto.R;
import com.prileto.course.activity.CoursePlayerActivity;
import com.prileto.course.utils.CoursePlayerUtils;
import com.prileto.course.utils.DownloadTracker;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.DownloadTable;
import com.prileto.download.adaptor.DownloadDownloadedAdapter;
import com.prileto.util.CustomAlert;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.MainConstant;

import java.util.List;

public class DownloadDownloadedFragment extends Fragment {

    private RecyclerView recyclerView;
    private DownloadDownloadedAdapter downloadDownloadedAdapter;
    private MasterDatabase database;
    private List<DownloadTable> videoItemList;

    private TextView txt_error;
    /**
     * This stays false until the first load has shown its result. Every later load clears the
     * list's child views before the new adapter goes in.
     */
    private boolean isRefresh = false;
    /** The purchase check of the video last tapped, cancelled with the view. */
    private AsyncTask<DownloadTable, Void, Boolean> play;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_download_downloaded, container, false);

        txt_error = view.findViewById(R.id.txt_error);
        recyclerView = view.findViewById(R.id.rv_downloaded);

        recyclerView.addItemDecoration(new ItemOffsetDecoration(requireActivity(), R.dimen.testangle_2_dp));

        database = new MasterDatabase(getActivity());
        // This first load is followed by another from onResume, so the list is usually read twice
        // on first display.
        new getDownloadedVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return view;
    }

    private void initAdapterListener() {
        downloadDownloadedAdapter.setOnItemClickListener(new DownloadDownloadedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // play holds only the latest check. A tap while a check is running starts another,
                // and only the newest one is cancelled when the view goes.
                play = new playVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoItemList.get(position));
            }

            @Override
            public void onItemLongClick(View v, final int position) {
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireActivity());
                final DownloadTracker downloadTracker = CoursePlayerUtils.getDownloadTracker(getContext());
                View bottomSheetLayout = requireActivity().getLayoutInflater().inflate(R.layout.download_bottom_sheet, null);

                bottomSheetDialog.setContentView(bottomSheetLayout);
                bottomSheetDialog.show();

                TextView video_title = bottomSheetLayout.findViewById(R.id.video_title);
                TextView course_name = bottomSheetLayout.findViewById(R.id.course_name);
                TextView expiry_date = bottomSheetLayout.findViewById(R.id.expiry_date);
                TextView download_data = bottomSheetLayout.findViewById(R.id.download_data);

                // The size text is read once, when the sheet opens, and is not updated while the
                // sheet stays open.
                String dataDownloaded = downloadTracker.dataDownloaded(Uri.parse(videoItemList.get(position).getUrl()));

                video_title.setText(videoItemList.get(position).getTitle());
                course_name.setText(videoItemList.get(position).getCourse_name());
                expiry_date.setText("Expire On : " + videoItemList.get(position).getExpiry_date());
                download_data.setText("Size " + dataDownloaded);

                bottomSheetLayout.findViewById(R.id.play).setOnClickListener(view -> {
                    bottomSheetDialog.dismiss();
                    play = new playVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoItemList.get(position));
                });
                bottomSheetLayout.findViewById(R.id.delete).setOnClickListener(view -> {
                    // If deleteVideo throws, nothing after it runs: the sheet stays open, the list
                    // keeps the row, and only a stack trace is printed.
                    try {
                        downloadTracker.deleteVideo(Uri.parse(videoItemList.get(position).getUrl()));
                        bottomSheetDialog.dismiss();
                        // videoItemList is the same list object the adapter holds, so removing
                        // here shrinks the adapter's data before the notify calls. The row's view
                        // is the child that shows position, not the child at that index.
                        videoItemList.remove(position);
                        recyclerView.removeView(recyclerView.getLayoutManager().findViewByPosition(position));
                        downloadDownloadedAdapter.notifyItemRemoved(position);
                        // Rows after the removed one are rebound so that their content follows the
                        // shifted list.
                        downloadDownloadedAdapter.notifyItemRangeChanged(position, videoItemList.size());
                        Toast.makeText(getActivity(),"Deleted !!!",Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume, including a return from the player, the list is read again from the
        // database and replaces the adapter rather than updating the old one.
        new getDownloadedVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        // A check that ends after the page has gone opens no player and shows no warning.
        if (play != null) play.cancel(false);
        super.onDestroyView();
    }

    private class playVideo extends AsyncTask<DownloadTable, Void, Boolean> {

        @Override
        protected Boolean doInBackground(DownloadTable... download) {
            // If the course is not purchased, the task returns false without touching
            // MainConstant, so the previously stored package and video stay as they were.
            if (database.getPackagePurchasedStatus(download[0].getCourse_id())) {
                // The video data is stored here, before the player starts, because the activity is
                // launched only in onPostExecute. The video's course becomes the current package.
                MainConstant.setPackageData(database.getPackage(download[0].getCourse_id()));
                // The player's video is reloaded from the database by the download row's id rather
                // than built from the row itself.
                MainConstant.setVideoData(database.getVideoById(download[0].getId()),true);
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            // status is always true or false, because doInBackground returns nothing else.
            if (status) {
                Intent intent = new Intent(getActivity(), CoursePlayerActivity.class);
                startActivity(intent);
            } else {
                new CustomAlert().warning(getActivity(), "Course has been expired or not purchased by this Account");
            }
        }
    }

    private class getDownloadedVideo extends AsyncTask<Void, Void, List<DownloadTable>> {

        @Override
        protected List<DownloadTable> doInBackground(Void... voids) {
            // This runs on a worker in the shared thread pool, so overlapping loads can finish in
            // either order.
            return database.getDownloadedVideos();
        }

        @Override
        protected void onPostExecute(List<DownloadTable> videoItemList) {
            super.onPostExecute(videoItemList);
            // The click handlers read the field by position, so it is the list the new adapter
            // shows, whichever of two overlapping loads ends last.
            DownloadDownloadedFragment.this.videoItemList = videoItemList;

            if (isRefresh)
                recyclerView.removeAllViews();

            // Each load makes a new adapter, and the old adapter is dropped along with its
            // listener.
            downloadDownloadedAdapter = new DownloadDownloadedAdapter(getActivity(), videoItemList);

            if (downloadDownloadedAdapter.getItemCount() > 0) {
                txt_error.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(downloadDownloadedAdapter);
                // Each holder copies the listener when it is created, so this call must stay
                // before the list creates its holders.
                initAdapterListener();
            } else {
                txt_error.setVisibility(View.VISIBLE);
                // The previous adapter's rows go with the list, as before the first load.
                recyclerView.setVisibility(View.GONE);
            }

            isRefresh = true;
        }
    }
}
