package com.prileto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.KeyValueTable;
import com.prileto.stub.StubServer;
import com.prileto.util.ApiConstant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: the server stand-in runs with its seed data, the app's database is new (a new
 * app folder per test), and the app is driven as a user would: from its launcher activity,
 * following each activity it starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CountedAsyncTask.class)
public abstract class AppTestBase {

    protected StubServer server;
    protected Application app;
    private MasterDatabase database;
    /** The controller of each activity launched, so that a test can recreate it. */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        ApiConstant.SESSION_ID = "NULL";
        CountedAsyncTask.running = new AtomicInteger();
        CountedAsyncTask.failure = new AtomicReference<>();
    }

    /** Runs a database call off the main thread (Room refuses it there) and returns its value. */
    protected <T> T db(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** The app's database, one handle per test. */
    protected MasterDatabase database() {
        if (database == null) database = new MasterDatabase(app);
        return database;
    }

    protected void putKeyValue(String id, String value) throws Exception {
        KeyValueTable row = new KeyValueTable();
        row.setId(id);
        row.setValue(value);
        db(() -> { database().addKeyValue(row); return null; });
    }

    /**
     * Stores a session for the seeded student with this phone, as the login screen does after the
     * server verified the OTP (USER_INFO and SESSION_INFO into the KeyValue rows).
     */
    protected JSONObject loginAs(String phone) throws Exception {
        JSONObject student = server.store.find("students", "PHONE", phone);
        String session = server.store.newSession(student.getString("ID"));
        putKeyValue("STUDENT_ID", student.getString("ID"));
        putKeyValue("STUDENT_NAME", student.optString("NAME"));
        putKeyValue("STUDENT_EMAIL", student.optString("EMAIL"));
        putKeyValue("STUDENT_PHONE", student.optString("PHONE"));
        putKeyValue("STUDENT_PHOTO", student.optString("PHOTO"));
        putKeyValue("STUDENT_SESSION_ID", session);
        putKeyValue("LAST_UPDATE", "NEW_STUDENT");
        return student;
    }

    /** Idles the main looper while background work runs, until the condition holds (20 s at most). */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            assertNoTaskFailed();
            if (condition.getAsBoolean()) return;
            assertTrue("Timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits until no AsyncTask runs or waits and their results are delivered. The pages load in
     * AsyncTasks, and a test, as a user, waits for what is on screen before it reads it or moves on
     * (holdLoads is for leaving a page while it loads).
     */
    protected void waitForLoads(String what) {
        for (int i = 0; i < 3; i++) {
            waitUntil(what, AppTestBase::asyncTasksIdle);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Holds every AsyncTask started from now on before its background work, until releaseLoads: a
     * test can leave a page while its load is still running, as a user can.
     */
    protected void holdLoads() {
        CountedAsyncTask.gate = new CountDownLatch(1);
    }

    protected void releaseLoads() {
        CountDownLatch held = CountedAsyncTask.gate;
        CountedAsyncTask.gate = null;
        if (held != null) held.countDown();
    }

    private static boolean asyncTasksIdle() {
        return CountedAsyncTask.running.get() == 0;
    }

    /**
     * Lets the AsyncTasks a test leaves running end (10 s at most) while its main looper is still
     * there, so that their results are not posted into the next test's looper.
     */
    @After
    public void letAsyncTasksEnd() throws InterruptedException {
        releaseLoads();
        long end = System.currentTimeMillis() + 10000;
        while (!asyncTasksIdle() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertNoTaskFailed();
    }

    private static void assertNoTaskFailed() {
        Throwable failed = CountedAsyncTask.failure.get();
        if (failed != null) throw new AssertionError("An AsyncTask's background work stopped the app", failed);
    }

    /** The media store refuses the next image written to it (its row 1), as with no space left. */
    protected static void mediaStoreRefusesNextImage(Activity activity) {
        ContentResolver media = activity.getContentResolver();
        shadowOf(media).setNextDatabaseIdForInserts(1);
        shadowOf(media).registerOutputStreamSupplier(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), () -> {
            throw new IllegalStateException("No space left on device");
        });
    }

    /** The next activity the app asked to start, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the app to start an activity and returns its intent. */
    protected Intent waitForStart(String what) {
        Intent[] started = new Intent[1];
        waitUntil(what, () -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /** Creates, starts and resumes the activity that this intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * Recreates a launched activity from its saved state, as the system does when the screen
     * turns, and returns the new one.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) {
        ActivityController<T> controller = (ActivityController<T>) controllers.remove(activity);
        T again = controller.recreate().get();
        controllers.put(again, controller);
        return again;
    }

    /** Takes a launched activity through pause, stop and destroy, as the system does once it is left. */
    protected void destroy(Activity activity) {
        controllers.remove(activity).pause().stop().destroy();
    }

    /** Launches the app from its launcher activity (with an optional link) and returns it. */
    protected Activity launchApp(android.net.Uri link) throws Exception {
        Intent intent = new Intent(link == null ? Intent.ACTION_MAIN : Intent.ACTION_VIEW);
        intent.setClassName(app, "com.prileto.main.activity.RootActivity");
        intent.setData(link);
        return launch(intent);
    }

    /** Follows the activity that the app starts next: waits for it, launches it and returns it. */
    protected Activity follow(String what) throws Exception {
        return launch(waitForStart(what));
    }

    /** The texts of the visible TextViews (buttons included) under a view, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collectTexts(root, out);
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }

    /** The visible TextView under the view whose text is exactly this, or null. */
    protected static TextView find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view around the visible text. */
    protected void tap(View root, String text) {
        View view = find(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the TextView with this id under the view. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The toolbar's title. */
    protected static String title(Activity activity) {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    /** The number of items of a RecyclerView's adapter (0 without one). */
    protected static int items(View list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) list).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Whether some visible text under the view contains this. */
    public static boolean shows(View root, String text) {
        for (String t : texts(root)) if (t.contains(text)) return true;
        return false;
    }
}
