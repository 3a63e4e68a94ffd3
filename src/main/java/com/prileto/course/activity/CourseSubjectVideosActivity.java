/*
 * Lists the videos of one subject in the current package, read from the local database, and lets
 * the user play, download, pause, resume or retry them. onCreate loads the rows in the background;
 * the task's onPostExecute tags each row with its download state from DownloadTracker, fills the
 * adapter and wires the click callbacks. The activity listens to DownloadTracker between onStart
 * and onStop; each change notice, and each row found downloading at load time, starts
 * updateVideoAdapter, which polls the tracker and refreshes the list. Package, subject, purchase
 * flag and the chosen video pass through static MainConstant fields, which the click handlers set
 * through setVideoData and then read back.
 */
package com.prileto.course.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.RenderersFactory;
import com.prileto.R;
import com.prileto.course.adaptor.SubjectVideoAdapter;
import com.prileto.course.utils.CoursePlayerUtils;
import com.prileto.course.utils.DownloadTracker;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.PackageVideoTable;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.MainConstant;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class CourseSubjectVideosActivity extends AppCompatActivity implements DownloadTracker.Listener {

    private TextView txt_error;
    private RecyclerView recyclerView;
    /**
     * Null until showSubjectVideos finishes; rows are changed in place and the adapter told to
     * redraw.
     */
    private List<PackageVideoTable> videoItems;
    private SubjectVideoAdapter videoAdapter;
    private MasterDatabase database;

    private DownloadTracker downloadTracker;

    /**
     * Created while the activity is constructed on the main thread, so work posted to it runs on
     * the main thread where the list and adapter are touched.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_subject_videos);
        this.setTitle(MainConstant.Subject_title);

        database = new MasterDatabase(this);
        txt_error = findViewById(R.id.txt_error);
        recyclerView = findViewById(R.id.rv_subject_video);
        downloadTracker = CoursePlayerUtils.getDownloadTracker(this);

        new showSubjectVideos().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Notices that arrive while the activity is stopped are missed, and the affected rows keep
        // the state they had.
        downloadTracker.addListener(this);
    }

    @Override
    public void onStop() {
        downloadTracker.removeListener(this);
        super.onStop();
    }

    @Override
    public void onDownloadsChanged(String videoURL) {
        // Each callback starts its own polling thread for that URL. Before the list has loaded
        // there is nothing to update: the load reads every state itself.
        if (videoAdapter != null) updateVideoAdapter(videoURL);
    }

    /**
     * Reads the rows matching both the package id and the subject title, then sets each row's
     * download state on the main thread before showing the list.
     */
    private class showSubjectVideos extends AsyncTask<Void, Void, List<PackageVideoTable>> {

        @Override
        protected List<PackageVideoTable> doInBackground(Void... voids) {
            return database.getVideoByPackageAndSubject(MainConstant.Package_Id, MainConstant.Subject_title);
        }

        @Override
        protected void onPostExecute(List<PackageVideoTable> packageVideoTables) {
            super.onPostExecute(packageVideoTables);
            videoItems = packageVideoTables;

            for (int i = 0; i < videoItems.size(); i++) {
                // YouTube rows never ask the tracker; they get the fixed status "YOUTUBE" instead.
                if (videoItems.get(i).getType().equals("YouTube")) {
                    videoItems.get(i).setDownloadStatus("YOUTUBE");
                } else {
                    String status = downloadTracker.downloadStatus(Uri.parse(videoItems.get(i).getUrl()));
                    videoItems.get(i).setDownloadStatus(status);

                    // A download already running when the list loads starts its own polling loop
                    // here.
                    if (status.equals("DOWNLOADING")){
                        updateVideoAdapter(videoItems.get(i).getUrl());
                    }

                    // Progress is read for running, paused and queued downloads; rows in any other
                    // state keep their default progress.
                    if (status.equals("DOWNLOADING") || status.equals("PAUSED") || status.equals("QUEUED")) {
                        int percent = downloadTracker.percentDownloaded(Uri.parse(videoItems.get(i).getUrl()));
                        videoItems.get(i).setDownloadProgress(percent);
                    }
                }
            }

            videoAdapter = new SubjectVideoAdapter(getApplicationContext(), videoItems);
            // With no rows only the error text is made visible, and no decoration or adapter is
            // set on the list.
            if (videoAdapter.getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.addItemDecoration(new ItemOffsetDecoration(getApplicationContext(), R.dimen.testangle_1_dp));
                recyclerView.setAdapter(videoAdapter);
                videoAdapter.setOnItemClickListener(new SubjectVideoAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Unpurchased packages only get a toast; purchased ones also check the
                        // video's start date.
                        if (MainConstant.Package_Purchase) {

                            // startDate defaults to a time taken just before currentDate, so when
                            // parsing fails the video counts as already started.
                            Date startDate = new Date();
                            try {
                                startDate = MainConstant.serverDateTimeFormat.parse(videoItems.get(position).getStartDate());
                            } catch (ParseException e) {
                                Log.e("TESTANGLE", Objects.requireNonNull(e.getMessage()));
                            }
                            Date currentDate = new Date();
                            // Positive only when now is strictly after the start: a start of 10:00
                            // with now at 10:01 gives 1 and plays, a start at 11:00 gives -1 and
                            // shows "Video is not Active".
                            int value = currentDate.compareTo(startDate);

                            if (value > 0) {
                                // The chosen row reaches the player only through MainConstant; the
                                // intent carries no extras.
                                MainConstant.setVideoData(videoItems.get(position), false);
                                Intent intent = new Intent(getApplicationContext(), CoursePlayerActivity.class);
                                startActivity(intent);
                            } else
                                Toast.makeText(getApplicationContext(), "Video is not Active", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(), "Purchase to View", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }

                    @Override
                    public void onDownloadClick(int position) {
                        // Set before the type check because the check, the title and the URL are
                        // all read back from MainConstant.
                        MainConstant.setVideoData(videoItems.get(position), false);

                        if (MainConstant.Video_type.equals("YouTube"))
                            showToast("Can't Download File");
                        else {
                            RenderersFactory renderersFactory = CoursePlayerUtils.buildRenderersFactory(getApplicationContext(), false);
                            MediaMetadata mediaMetadata = new MediaMetadata.Builder().setTitle(MainConstant.Video_title).build();
                            MediaItem mediaItem = new MediaItem.Builder().setUri(Uri.parse(MainConstant.Video_url)).setMediaMetadata(mediaMetadata).build();
                            downloadTracker.toggleDownload(getSupportFragmentManager(), mediaItem, renderersFactory);
                        }
                    }

                    @Override
                    public void onPauseClick(int position) {
                        downloadTracker.pauseVideo(Uri.parse(videoItems.get(position).getUrl()));
                    }

                    @Override
                    public void onResumeClick(int position) {
                        downloadTracker.resumeVideo(Uri.parse(videoItems.get(position).getUrl()));
                    }

                    @Override
                    public void onQueuedClick(int position) {
                        downloadTracker.startQueuedVideo(Uri.parse(videoItems.get(position).getUrl()));
                    }

                    @Override
                    public void onErrorClick(int position) {
                        // Retry removes the failed download, then starts it again from the URL
                        // alone, without the title metadata that onDownloadClick adds.
                        MainConstant.setVideoData(videoItems.get(position), false);
                        downloadTracker.deleteVideo(Uri.parse(videoItems.get(position).getUrl()));
                        RenderersFactory renderersFactory = CoursePlayerUtils.buildRenderersFactory(getApplicationContext(), false);
                        downloadTracker.toggleDownload(getSupportFragmentManager(), MediaItem.fromUri(Uri.parse(MainConstant.Video_url)), renderersFactory);
                    }
                });
            } else
                txt_error.setVisibility(View.VISIBLE);
        }
    }

    // Polls the download state every 500 ms and refreshes the list until the download is no longer running
    private void updateVideoAdapter(final String videoURL) {
        // One thread per call. percent is a one-element array so the posted lambda can write the
        // value the loop tests. Any value above 100 ends the loop.
        new Thread(() -> {
            // Written by the posted block on the main thread and read by this loop as its exit
            // test.
            int[] percent = {0};

            while (percent[0] <= 100) {
                handler.post(() -> {
                    // Set to 101 first, so when no row matches the URL the loop stops after this
                    // pass.
                    percent[0] = 101;

                    for (int i = 0; i < videoItems.size(); i++) {
                        if (videoURL.equals(videoItems.get(i).getUrl())) {
                            PackageVideoTable videoItem = videoItems.get(i);
                            String status = downloadTracker.downloadStatus(Uri.parse(videoURL));
                            // INVALID is counted as still downloading. A download at 100 percent
                            // that is still DOWNLOADING keeps the loop alive; it ends only when
                            // the tracker reports another state, which sets 101.
                            if (status.equals("DOWNLOADING") || status.equals("INVALID")) {
                                percent[0] = downloadTracker.percentDownloaded(Uri.parse(videoURL));
                                videoItem.setDownloadStatus("DOWNLOADING");
                                videoItem.setDownloadProgress(percent[0]);
                            } else {
                                videoItem.setDownloadStatus(status);
                                percent[0] = 101;
                            }

                            videoItems.set(i, videoItem);
                            // Redraws the whole list, not just the one row.
                            videoAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                });

                // One post every 500 ms; an interrupt only cuts this sleep short, and the loop
                // carries on with the next check.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    showToast(getString(R.string.error_msg));
                }
            }
        }).start();
    }

    private void showToast(String error_msg) {
        Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_SHORT).show();
    }
}
