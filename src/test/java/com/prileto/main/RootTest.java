/*
 * Checks where RootActivity sends the user at launch: to the login screen without a stored
 * session, otherwise to MainActivity after loading the configuration, carrying a package id taken
 * from a link, and after a no-network warning is dismissed. Each test launches with an optional
 * link and reads the first intent that gets started.
 */
package com.prileto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.prileto.AppTestBase;
import com.prileto.main.activity.LoginActivity;
import com.prileto.main.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app's start (RootActivity): no session, a stored session, a link, no network. */
public class RootTest extends AppTestBase {

    @Test
    public void withoutSessionOpensLogin() throws Exception {
        launchApp(null);
        Intent started = waitForStart("the login screen");
        // No login was done, so there is no session, and the login start must clear the task so
        // Back cannot return to the root screen.
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void withSessionLoadsConfigurationAndOpensMain() throws Exception {
        loginAs("9876543210");
        // Taken in seconds to match the LAST_UPDATE value checked at the end.
        long before = System.currentTimeMillis() / 1000L;
        // The path segment after View carries package id 7; no assertion reads the trailing
        // numeric segment.
        launchApp(Uri.parse("https://portal.example/app/Packages/View/7/1700000000000"));
        Intent started = waitForStart("the main screen");
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("PACKAGE_ID"));
        // The launch must fetch the configuration, which fills the local language and author rows
        // with id 2.
        assertTrue(server.requests.contains("GET /Configurations/init/"));
        assertEquals("Hindi", db(() -> database().getLanguageName("2")));
        assertEquals("Rakesh Sinha", db(() -> database().getVideoAuthor("2")).getName());
        long lastUpdate = Long.parseLong(db(() -> database().getKeyValue("LAST_UPDATE")));
        // LAST_UPDATE must be a seconds timestamp written during this launch, between the time
        // taken before it and now.
        assertTrue(lastUpdate >= before && lastUpdate <= System.currentTimeMillis() / 1000L);
    }

    @Test
    public void aLinkWithoutPackageOpensMain() throws Exception {
        loginAs("9876543210");
        // A link ending at View carries no id, so MainActivity gets no PACKAGE_ID extra.
        launchApp(Uri.parse("https://portal.example/app/Packages/View"));
        Intent started = waitForStart("the main screen");
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertNull(started.getStringExtra("PACKAGE_ID"));
    }

    @Test
    public void withoutNetworkWarnsAndTriesAgain() throws Exception {
        loginAs("9876543210");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks every known network disconnected so the app's connectivity check fails at launch.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        launchApp(null);
        waitUntil("the warning", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), "Internet is not available"));
        assertNull("nothing starts before Try Again", nextStarted());
        // Tapping the confirm button retries the start, which then opens MainActivity.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent started = waitForStart("the main screen");
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
