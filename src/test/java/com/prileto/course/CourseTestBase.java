package com.prileto.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.material.navigation.NavigationView;
import com.prileto.AppTestBase;
import com.prileto.R;
import com.prileto.course.activity.CourseSubjectVideosActivity;
import com.prileto.course.activity.CourseSubjectsActivity;
import com.prileto.course.utils.CoursePlayerUtils;
import com.prileto.course.utils.VideoDownloadService;
import com.prileto.main.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.function.BooleanSupplier;

/**
 * Courses and downloads, from the app's start as the seeded student 9876543210, who owns the video
 * course 7 "Reasoning Masterclass" (until 2099-12-31). The download service's commands (the
 * intents the app starts it with) are delivered to one service, as the system would.
 */
public abstract class CourseTestBase extends AppTestBase {

    /** The main screen, once openPage has started the app. */
    protected MainActivity main;
    /** The subjects of the course, once openSubject has opened them. */
    protected CourseSubjectsActivity subjects;
    private ServiceController<VideoDownloadService> service;
    private int startId;

    /** The device is online on a validated network (which downloads wait for), with a new download service. */
    @Before
    public void onlineWithNewDownloadService() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        DownloadService.clearDownloadManagerHelpers();
    }

    /** Ends the downloads of the test (the app's download manager lives as long as its process). */
    @After
    public void stopDownloads() {
        if (service != null) service.destroy();
        CoursePlayerUtils.getDownloadManager(app).release();
    }

    /** A page of the drawer (its menu item id), after the app's start as the student the first time. */
    protected MainActivity openPage(int item) throws Exception {
        if (main == null) {
            loginAs("9876543210");
            launchApp(null);
            main = (MainActivity) follow("the main screen");
            waitUntil("the catalogue", () -> main.findViewById(R.id.progress_bar).getVisibility() == View.GONE
                    && main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
            waitForLoads("the home page's lists");
        }
        NavigationView drawer = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(item));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /** Courses, a course of My Courses, then one of its subjects: the subject's videos. */
    protected CourseSubjectVideosActivity openSubject(String subject) throws Exception {
        MainActivity main = openPage(R.id.nav_course);
        waitUntil("my courses", () -> shows(page(main), "Reasoning Masterclass"));
        tap(page(main), "Reasoning Masterclass");
        subjects = follow(CourseSubjectsActivity.class);
        waitUntil("the subjects", () -> shows(subjects.findViewById(R.id.recyclerView), subject));
        tap(subjects.findViewById(R.id.recyclerView), subject);
        CourseSubjectVideosActivity videos = follow(CourseSubjectVideosActivity.class);
        waitUntil("the videos", () -> items(videos.findViewById(R.id.rv_subject_video)) > 0);
        return videos;
    }

    protected static View page(MainActivity main) {
        return main.findViewById(R.id.fragment_container);
    }

    /** Waits for the app to start an activity of this class and launches it. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> type) throws Exception {
        Intent intent = waitForStart(type.getSimpleName());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return (T) launch(intent);
    }

    /** The row of a list that shows this video title. */
    protected static View row(View list, String title) {
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (title.equals(((TextView) child.findViewById(R.id.video_title)).getText().toString())) return child;
        }
        return null;
    }

    /** The status text of the row with this title, or "" while there is no such row. */
    protected static String status(View list, String title, int statusId) {
        View row = row(list, title);
        return row == null ? "" : ((TextView) row.findViewById(statusId)).getText().toString();
    }

    /** Like waitUntil, delivering the download service's commands meanwhile. */
    protected void waitFor(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            runDownloadService();
            return condition.getAsBoolean();
        });
    }

    private void runDownloadService() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(VideoDownloadService.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }
}
