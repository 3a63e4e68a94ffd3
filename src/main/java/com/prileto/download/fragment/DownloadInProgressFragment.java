/*
 * Lists the downloads that are still in progress and keeps their rows in step with the download
 * tracker. The rows are read from the local database on a background task and then given to an
 * adapter. Each row the tracker reports as downloading gets a poller thread. Every 500 ms the
 * poller posts a status check to the handler, which updates or removes the row. Tracker callbacks
 * arrive only between onStart and onStop and start new pollers. onDestroyView cancels the load,
 * interrupts all pollers and drops the checks still queued. A long press opens a bottom sheet with
 * the row's details and a delete button.
 */
package com.prileto.download.fragment;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.prileto.R;
import com.prileto.course.utils.CoursePlayerUtils;
import com.prileto.course.utils.DownloadTracker;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.DownloadTable;
import com.prileto.download.adaptor.DownloadInProgressAdapter;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.JsonUtils;
import com.prileto.util.MainConstant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadInProgressFragment extends Fragment implements DownloadTracker.Listener {

    /**
     * Assigned by the background load; after that the adapter, the pollers and the click handlers
     * all index, search and change this same list.
     */
    private List<DownloadTable> videoItemList;
    private DownloadInProgressAdapter downloadAdapter;
    private DownloadTracker courseDownloadTracker;
    private RecyclerView recyclerView;
    /**
     * Created with the fragment and tied to the looper of the thread that builds it; pollers post
     * their status checks here.
     */
    private final Handler handler = new Handler();
    private TextView txt_error;
    /** The poller of each download URL: a new one takes over from the last, and all end with the view. */
    private final Map<String, Thread> pollers = new HashMap<>();
    /**
     * The running list load, kept so that onDestroyView can cancel it.
     */
    private AsyncTask<Void, Void, List<DownloadTable>> load;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_download_in_progress,container,false);
        txt_error = view.findViewById(R.id.txt_error);
        recyclerView = view.findViewById(R.id.rv_in_progress);

        courseDownloadTracker = CoursePlayerUtils.getDownloadTracker(getContext());
        // executeOnExecutor with the thread pool runs this load beside other AsyncTasks instead of
        // waiting in the default serial queue.
        load = new getInProgressVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }


    private class getInProgressVideo extends AsyncTask<Void, Void, List<DownloadTable>> {
        @Override
        protected List<DownloadTable> doInBackground(Void... voids) {
            // The rows are stored in the field as well as returned, so the list the adapter wraps
            // is the very object that later removals and updates change.
            videoItemList = new MasterDatabase(getActivity()).getInProgressVideos();
            return videoItemList;
        }

        @Override
        protected void onPostExecute(List<DownloadTable> videoItemList) {
            super.onPostExecute(videoItemList);
            // The adapter is built on the list it is given, so a removal from videoItemList
            // followed by a notify call keeps rows and data in step.
            downloadAdapter = new DownloadInProgressAdapter(getActivity(), videoItemList);
            if (downloadAdapter.getItemCount() > 0) {
                txt_error.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.addItemDecoration(new ItemOffsetDecoration(requireActivity(), R.dimen.testangle_2_dp));
                recyclerView.setAdapter(downloadAdapter);

                // set item click listeners
                initClickListener();
                // Only downloads the tracker reports as DOWNLOADING right now get a poller here;
                // any other row gets one only when the tracker later reports a change for its URL.
                for (int i=0;i<videoItemList.size();i++)
                    if(courseDownloadTracker.downloadStatus(Uri.parse(videoItemList.get(i).getUrl())).equals("DOWNLOADING")){
                        updateVideoAdapter(videoItemList.get(i).getUrl());
                    }
            } else {
                // With no rows only the error text is shown, but the adapter is still kept.
                // Tracker changes then start pollers that find no matching row and end after one
                // check.
                txt_error.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracker callbacks come only while the fragment is started; pollers already running go on
        // until they end or the view is destroyed.
        courseDownloadTracker.addListener(this);
    }

    @Override
    public void onStop() {
        courseDownloadTracker.removeListener(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The load and the pollers update this view's rows. The next view's load starts the
        // pollers again for the downloads still running.
        load.cancel(false);
        // An interrupt wakes a sleeping poller, or makes its next sleep throw, and the poller
        // returns.
        for (Thread poller : pollers.values()) poller.interrupt();
        pollers.clear();
        // Passing null removes every queued status check, so none reaches the adapter after the
        // view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void initClickListener() {
        downloadAdapter.setOnItemClickListener(new DownloadInProgressAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemLongClick(final int pos) {
                // The item itself, for the delete below: a download before it may finish and
                // leave the list while the dialog is open, and move it to another position.
                final DownloadTable item = videoItemList.get(pos);
                final BottomSheetDialog dialog = new BottomSheetDialog(requireActivity());
                final View view = requireActivity().getLayoutInflater().inflate(R.layout.download_bottom_sheet, null);
                dialog.setContentView(view);
                dialog.show();
                final TextView video_title = view.findViewById(R.id.video_title);
                final TextView course_name = view.findViewById(R.id.course_name);
                final TextView expiry_date = view.findViewById(R.id.expiry_date);
                final TextView download_data = view.findViewById(R.id.download_data);
                // The size so far comes from the tracker and the percent from the stored row; at
                // 40 percent the line reads "Download <size> (40%)".
                final String downloadData = courseDownloadTracker.dataDownloaded(Uri.parse(videoItemList.get(pos).getUrl()));

                video_title.setText(videoItemList.get(pos).getTitle());
                course_name.setText(videoItemList.get(pos).getCourse_name());
                expiry_date.setText("Expired On : " + videoItemList.get(pos).getExpiry_date());
                download_data.setText("Download " + downloadData + " (" + videoItemList.get(pos).getDownload_progress() + "%)");


                // Rows here are unfinished downloads, so the sheet's play button is hidden.
                view.findViewById(R.id.play).setVisibility(View.GONE);
                view.findViewById(R.id.delete).setOnClickListener(v -> {

                    // The tracker entry is removed first, then the list item where it is now
                    // (none if it finished meanwhile), and the child view that shows it.
                    courseDownloadTracker.deleteVideo(Uri.parse(item.getUrl()));
                    dialog.dismiss();
                    final int at = videoItemList.indexOf(item);
                    if (at >= 0) {
                        videoItemList.remove(at);
                        recyclerView.removeView(recyclerView.getLayoutManager().findViewByPosition(at));
                        downloadAdapter.notifyItemRemoved(at);
                        // Rows after it are rebound so their click positions shift down by one.
                        downloadAdapter.notifyItemRangeChanged(at, videoItemList.size());
                    }
                    showToast("Deleted !!!");
                });
            }

            @Override
            public void onPauseClick(int position) {
                // Pause, resume and queued clicks act only on the tracker, by the row's URL; the
                // row changes when a poller reads the new state.
                courseDownloadTracker.pauseVideo(Uri.parse(videoItemList.get(position).getUrl()));
            }

            @Override
            public void onResumeClick(int position) {
                // Without a network only a toast is shown and the tracker is left as it is.
                if (JsonUtils.isNetworkAvailable(getActivity())) {
                    courseDownloadTracker.resumeVideo(Uri.parse(videoItemList.get(position).getUrl()));
                } else {
                    showToast(getString(R.string.internet_not_available));
                }
            }

            @Override
            public void onQueuedClick(int position) {
                if (JsonUtils.isNetworkAvailable(getActivity())) {
                    courseDownloadTracker.startQueuedVideo(Uri.parse(videoItemList.get(position).getUrl()));
                } else {
                    showToast(getString(R.string.internet_not_available));
                }
            }

            @Override
            public void onErrorClick(int position) {

                if (JsonUtils.isNetworkAvailable(getActivity())) {

                    // A failed download is retried. The row is copied into MainConstant's static
                    // fields, its tracker entry is deleted, and toggleDownload is called with a
                    // media item built from the stored URL.
                    MainConstant.Video_id = videoItemList.get(position).getId();
                    MainConstant.Video_title = videoItemList.get(position).getTitle();
                    MainConstant.Video_image = videoItemList.get(position).getImage();
                    MainConstant.Video_url = videoItemList.get(position).getUrl();
                    courseDownloadTracker.deleteVideo(Uri.parse(videoItemList.get(position).getUrl()));
                    RenderersFactory renderersFactory = CoursePlayerUtils.buildRenderersFactory(getContext(), false);

                    courseDownloadTracker.toggleDownload(getActivity().getSupportFragmentManager(), MediaItem.fromUri(Uri.parse(MainConstant.Video_url)), renderersFactory);

                } else {
                    showToast(getString(R.string.internet_not_available));
                }
            }
        });
    }

    @Override
    public void onDownloadsChanged(String uri) {
        // Before the list has loaded there is nothing to update: the load reads the states itself.
        if (downloadAdapter != null) updateVideoAdapter(uri);
    }

    // Polls the status of the given download every 500 ms while it keeps downloading
    private void updateVideoAdapter(final String uri) {
        // Each poller posts one status check, then sleeps 500 ms. The loop reads progress[0] after
        // the sleep, so it goes on only while the last check found the download DOWNLOADING at 100
        // percent or less.
        Thread t = new Thread(() -> {
            // A one-element array lets the posted lambda write a value that the thread's loop
            // reads.
            final int progress[] = {0};
            while (progress[0] <= 100) {
                handler.post(() -> {
                    // This is set to 101 first, so a check that finds no row for the URL, or any
                    // status but DOWNLOADING, ends the loop. A row at 42 percent keeps the loop
                    // going.
                    progress[0] = 101;
                    // Rows are matched by URL, and the break below stops at the first match, so
                    // only one row per URL is updated.
                    for (int i = 0; i < videoItemList.size(); i++) {
                        if (uri.equals(videoItemList.get(i).getUrl())) {
                            final DownloadTable videoModel = videoItemList.get(i);
                            final String downloadStatus = courseDownloadTracker.downloadStatus(Uri.parse(uri));

                            if (downloadStatus.equals("DOWNLOADING")) {
                                progress[0] = courseDownloadTracker.percentDownloaded(Uri.parse(uri));
                                videoModel.setDownload_status("DOWNLOADING");
                                videoModel.setDownload_progress(progress[0]);
                                videoItemList.set(i, videoModel);
                                // Every row is rebound on each 500 ms tick while a download runs.
                                downloadAdapter.notifyDataSetChanged();

                            } else if (downloadStatus.equals("DOWNLOADED")) {
                                // A finished download leaves this list, and progress stays 101, so
                                // the poll ends. The adapter's notifications take its row away.
                                videoItemList.remove(i);
                                downloadAdapter.notifyItemRemoved(i);
                                downloadAdapter.notifyItemRangeChanged(i, videoItemList.size());

                            } else {
                                // Any other status is stored on the row just as the tracker gives
                                // it, and the poll ends because progress stays 101.
                                videoModel.setDownload_status(downloadStatus);
                                videoItemList.set(i, videoModel);
                                downloadAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }

                });
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // Interrupted when another poller takes over or the view ends: the poll ends.
                    return;
                }
            }
        });
        // put returns the poller that held this URL before, and interrupting it leaves one poller
        // per URL. The new thread is recorded before it starts, so onDestroyView can always reach
        // it.
        Thread previous = pollers.put(uri, t);
        if (previous != null) previous.interrupt();
        t.start();
    }


    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
