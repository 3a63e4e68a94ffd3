package com.prileto.test;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.prileto.AppTestBase;
import com.prileto.R;
import com.prileto.main.activity.MainActivity;
import com.prileto.test.activity.TestExamsActivity;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared steps of the test-series and exam tests, run as the seeded student 9876543210 (Riya), who
 * bought the test series 13 (Jharkhand Police Test Series: exams 101 new, 102 in progress, 103
 * submitted, 104 not live yet) and not 8 (JSSC CGL Mock Test Series: demo exams 201 live and 202 not
 * live yet, exam 203).
 * A tall screen, so that every row of the short lists is laid out.
 */
@Config(qualifiers = "w360dp-h1280dp")
public abstract class ExamTestBase extends AppTestBase {

    /** From the app's start as Riya: the main screen, then its menu item Test Series. */
    protected MainActivity openTestSeries() throws Exception {
        loginAs("9876543210");
        launchApp(null);
        MainActivity main = (MainActivity) follow("the main screen");
        // Home loads its lists first: leaving it before they end would stop its pages under their loads.
        waitUntil("the home page", () -> shows(main.findViewById(R.id.fragment_container), "Reasoning Masterclass"));
        waitForLoads("the home page's lists");
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_test, 0);
        waitUntil("the test series page", () -> shows(main.findViewById(R.id.fragment_container), "Jharkhand Police Test Series"));
        return main;
    }

    /** Opens the bought series 13 from the Test Series page and waits for its exams. */
    protected TestExamsActivity openBoughtSeries() throws Exception {
        return openBoughtSeries(openTestSeries());
    }

    protected TestExamsActivity openBoughtSeries(MainActivity main) throws Exception {
        tap(main.findViewById(R.id.rv_myTest), "Jharkhand Police Test Series");
        TestExamsActivity exams = (TestExamsActivity) follow("the series' exams");
        waitUntil("the exams", () -> shows(page(exams, 0), "Police Constable Mock Test 1"));
        return exams;
    }

    protected interface Check {
        boolean get() throws Exception;
    }

    /** A database condition, run off the main thread. */
    protected boolean has(Check check) {
        try {
            return db(check::get);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The view of a tab page of a series' screen (pages keep the first fragment made for them). */
    protected static View page(androidx.fragment.app.FragmentActivity activity, int position) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myViewPager + ":" + position);
        return fragment == null || fragment.getView() == null ? new View(activity) : fragment.getView();
    }

    /** The list row (a RecyclerView's child) that shows this text. */
    protected static View row(View root, String text) {
        View view = find(root, text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** Clicks the button of the exam row showing this name. */
    protected void tapExam(View list, String name) {
        row(list, name).findViewById(R.id.btn).performClick();
        waitUntil("the tap", () -> true);
    }

    protected void assertStarted(Class<?> activity) {
        Intent started = waitForStart(activity.getSimpleName());
        assertEquals(activity.getName(), started.getComponent().getClassName());
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static boolean dialogShows(String text) {
        Dialog d = dialog();
        return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), text);
    }

    /** Clicks a button of the latest SweetAlert dialog. */
    protected void confirm(boolean ok) {
        dialog().findViewById(ok ? cn.pedant.SweetAlert.R.id.confirm_button : cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        waitUntil("the dialog's button", () -> true);
    }
}
