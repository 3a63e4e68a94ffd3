/*
 * Exercises the login screen against the test server: each test launches the app, follows it to
 * LoginActivity, drives views by id, then checks the key-value rows stored locally and the rows in
 * the server's store. The helpers are meant to run in order: openLogin, requestOtp to raise the
 * OTP dialog, otpSentTo to read the code the server texted, typeOtpAndSubmit, then
 * waitForRootRestart and assertLoggedInAs. Requests and database work finish asynchronously, so
 * every check after an action polls with waitUntil.
 */
package com.prileto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.prileto.AppTestBase;
import com.prileto.R;
import com.prileto.database.tables.PackageTable;
import com.prileto.main.activity.LoginActivity;
import com.prileto.main.activity.MainActivity;
import com.prileto.main.activity.RootActivity;
import com.prileto.util.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Logging in (LoginActivity): phone and OTP, the OTP read from the SMS, resend, Google, the push token. */
public class LoginTest extends AppTestBase {

    /**
     * Launches with no link and expects the first started activity to be LoginActivity; the cast
     * fails if anything else is followed.
     */
    private LoginActivity openLogin() throws Exception {
        launchApp(null);
        return (LoginActivity) follow("the login screen");
    }

    /** Types the number, taps Submit and returns the OTP dialog. */
    private AlertDialog requestOtp(LoginActivity login, String phone) {
        // Captures the latest dialog before the tap, so the wait can tell a newly opened OTP
        // dialog from one that was already the latest.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.editPhone)).setText(phone);
        login.findViewById(R.id.btn_submit).performClick();
        // A new dialog alone is not enough: it must also be an AlertDialog (a SweetAlert warning
        // does not match) and actually showing.
        waitUntil("the OTP dialog", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The OTP in the latest text the server sent to this phone. */
    private String otpSentTo(String phone) {
        List<String> sms = server.store.smsTo(phone);
        // Takes the first run of four digits in the newest text, since after a resend an older
        // text holds a stale code; with no text sent to the number, get throws
        // IndexOutOfBoundsException.
        Matcher m = Pattern.compile("\\d{4}").matcher(sms.get(sms.size() - 1));
        assertTrue(m.find());
        return m.group();
    }

    private void typeOtpAndSubmit(AlertDialog dialog, String otp) {
        // The boxes are filled one character each, in order, so otp needs at least four
        // characters; for "4821" the first box gets "4" and the last gets "1".
        int[] boxes = {R.id.editOTP1, R.id.editOTP2, R.id.editOTP3, R.id.editOTP4};
        for (int i = 0; i < 4; i++) ((EditText) dialog.findViewById(boxes[i])).setText(otp.substring(i, i + 1));
        dialog.findViewById(R.id.btn_submit).performClick();
    }

    /**
     * The wrong-OTP test expects null here for a key that was never written.
     */
    private String keyValue(String key) throws Exception {
        return db(() -> database().getKeyValue(key));
    }

    /** Waits for the app to restart RootActivity (skipping other started intents) and returns it. */
    private Intent waitForRootRestart() {
        // A one-element array lets the lambda keep a match across polls, since a captured local
        // cannot be reassigned.
        Intent[] root = new Intent[1];
        waitUntil("RootActivity to restart", () -> {
            Intent next = nextStarted();
            // Intents started by action alone have no component and are passed over, as are
            // intents for other activities.
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(RootActivity.class.getName())) root[0] = next;
            return root[0] != null;
        });
        // CLEAR_TASK must be set so the restarted root replaces the login screen rather than
        // stacking above it.
        assertTrue((root[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        return root[0];
    }

    /**
     * Checks the stored student id, that the stored session id belongs to that same student on the
     * server, and the LAST_UPDATE marker a fresh login leaves.
     */
    private void assertLoggedInAs(String studentId) throws Exception {
        assertEquals(studentId, keyValue("STUDENT_ID"));
        String session = keyValue("STUDENT_SESSION_ID");
        assertEquals(studentId, server.store.studentOfSession(session).getString("ID"));
        assertEquals("NEW_STUDENT", keyValue("LAST_UPDATE"));
    }

    /**
     * Only a showing SweetAlertDialog counts, so the OTP AlertDialog cannot satisfy a wait for a
     * warning that shares its text.
     */
    private boolean warningShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof cn.pedant.SweetAlert.SweetAlertDialog && d.isShowing() && shows(d.getWindow().getDecorView(), text);
    }

    @Test
    public void phoneLoginStoresSessionAndRestartsRoot() throws Exception {
        // The number 9876543210 belongs to student 2 in the server's data, whose name and city
        // must be copied into the local store.
        LoginActivity login = openLogin();
        AlertDialog dialog = requestOtp(login, "9876543210");
        assertTrue(shows(dialog.getWindow().getDecorView(), "An OTP has been sent to 9876543210"));
        typeOtpAndSubmit(dialog, otpSentTo("9876543210"));
        Intent root = waitForRootRestart();
        assertLoggedInAs("2");
        assertEquals("Riya Kumari", keyValue("STUDENT_NAME"));
        assertEquals("Ranchi", keyValue("STUDENT_ADDRESS1_CITY"));
        // The restart intent is only recorded, so it is launched by hand to check that a stored
        // session now leads to MainActivity.
        launch(root);
        assertEquals(MainActivity.class.getName(), waitForStart("the main screen").getComponent().getClassName());
    }

    @Test
    public void wrongOtpShowsServerMessageAndNineDigitsKeepSubmitInactive() throws Exception {
        LoginActivity login = openLogin();
        TextView submit = login.findViewById(R.id.btn_submit);
        ((EditText) login.findViewById(R.id.editPhone)).setText("987654321");
        // Nine digits keep the button in its inactive background color, and the tap below only
        // warns; no loginWithPhoneOTP request may reach the server.
        assertEquals(0xFF94959E, ((ColorDrawable) submit.getBackground()).getColor());
        submit.performClick();
        waitUntil("the warning", () -> warningShows("Enter Valid Phone Number"));
        assertFalse(server.requests.stream().anyMatch(p -> p.contains("loginWithPhoneOTP")));
        ((EditText) login.findViewById(R.id.editPhone)).setText("9876543210");
        // Ten digits switch the button to the active color.
        assertEquals(0xFF4CAF50, ((ColorDrawable) submit.getBackground()).getColor());

        AlertDialog dialog = requestOtp(login, "9876543210");
        // Picks a code sure to differ from the real one: "1111", unless the real code is "1111",
        // then "2222".
        String wrong = otpSentTo("9876543210").equals("1111") ? "2222" : "1111";
        typeOtpAndSubmit(dialog, wrong);
        waitUntil("the server's message", () -> warningShows("Invalid OTP, please try again"));
        // A rejected code must leave no session stored and start no activity.
        assertNull(keyValue("STUDENT_SESSION_ID"));
        assertNull(nextStarted());
    }

    @Test
    public void otpFromTheSmsLogsInWithoutTyping() throws Exception {
        LoginActivity login = openLogin();
        requestOtp(login, "9123456780");
        List<String> sms = server.store.smsTo("9123456780");
        // Hands the first text to the SMS retriever as if the phone had received it; the app must
        // read the code from it and log in with no box typed.
        SmsRetriever.smsReceived(login, sms.get(0));
        waitForRootRestart();
        assertLoggedInAs("3");
    }

    @Test
    public void resendAfterCountdownSendsNewOtpAndNewNumberSignsUp() throws Exception {
        LoginActivity login = openLogin();
        AlertDialog first = requestOtp(login, "9000000099");
        TextView resend = first.findViewById(R.id.txt_resend);
        // The label may already have ticked once when read, hence 60 or 59.
        assertTrue(resend.getText().toString().matches("(60|59) Sec"));
        resend.performClick();
        // A tap during the countdown sends nothing, so only one text exists.
        assertEquals(1, server.store.smsTo("9000000099").size());

        // Runs the main looper's clock past the countdown, after which the label becomes the
        // resend link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("Resend OTP", resend.getText().toString());
        resend.performClick();
        // Resending closes the first dialog and opens a fresh one, so the wait excludes first.
        assertFalse(first.isShowing());
        waitUntil("the new OTP dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != first);
        assertEquals(2, server.store.smsTo("9000000099").size());
        typeOtpAndSubmit((AlertDialog) ShadowDialog.getLatestDialog(), otpSentTo("9000000099"));
        waitForRootRestart();
        // An unknown number signs up: the server creates a student row for it, and that row's id
        // is the one the app must store.
        JSONObject student = server.store.find("students", "PHONE", "9000000099");
        assertLoggedInAs(student.getString("ID"));
        assertEquals("9000000099", keyValue("STUDENT_PHONE"));
    }

    @Test
    public void googleSignInIsVerifiedByTheServer() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.sign_in_google).performClick();
        // The Google button starts a sign-in request for a result; the test answers it with a
        // picked account rather than a real chooser.
        ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
        Intent picked = GoogleSignIn.answerSignIn(login, chooser.intent, "g-1002", "riya@mail.example", "Riya Kumari");
        shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
        waitForRootRestart();
        assertLoggedInAs("2");
        // The server writes the Google id onto the matched student's row.
        assertEquals("g-1002", server.store.find("students", "ID", "2").getString("GOOGLE_ID"));
    }

    @Test
    public void newPushTokenIsStoredThenUploadedOnNextLaunch() throws Exception {
        // Logs in, stores a bought package locally, then delivers a new token to the messaging
        // service, which only stores it; the next launch uploads it, after which the stored value
        // reads "Null".
        loginAs("9876543210");
        PackageTable bought = new PackageTable();
        bought.setId("5");
        bought.setType("VIDEO");
        bought.setName("Bought course");
        // The package must be purchased for the launch to subscribe to its PACKAGE_ID_5 topic
        // alongside ALL_USERS.
        bought.setPurchased(true);
        db(() -> { database().addNewPackage(bought); return null; });
        Intent event = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "push-token-1");
        // Builds the service with the new-token intent and runs one start command, as the platform
        // would on a token refresh.
        Robolectric.buildService(MyFirebaseMessagingService.class, event).create().startCommand(0, 1);
        waitUntil("the token stored", () -> "push-token-1".equals(get(() -> keyValue("Token"))));

        launchApp(null);
        waitUntil("the token uploaded", () -> "Null".equals(get(() -> keyValue("Token"))));
        assertEquals("push-token-1", server.store.find("students", "ID", "2").getString("TOKEN"));
        assertTrue(FirebaseMessaging.subscribedTopics().containsAll(List.of("PACKAGE_ID_5", "ALL_USERS")));
        // At least one updateToken request must have reached the server.
        assertNotEquals(0, server.requests.stream().filter(p -> p.equals("POST /Profiles/updateToken/")).count());
    }

    /**
     * Lets keyValue, which declares Exception, be called inside waitUntil's condition; any failure
     * is rethrown unchecked.
     */
    private static <T> T get(java.util.concurrent.Callable<T> call) {
        try {
            return call.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
