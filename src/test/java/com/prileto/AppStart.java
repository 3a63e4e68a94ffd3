package com.prileto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.prileto.main.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's start (not a test; run by the README's start command): starts the server stand-in,
 * launches the launcher activity, follows each activity the app starts, and for each screen prints
 * the activity and its visible texts and saves a PNG under target/screens/. Given a phone number
 * (-Dphone=...), it logs in on the login screen as a user would: types the number, reads the OTP
 * from the text the server sent to that phone, and types it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    private int screen;

    @Test
    public void start() throws Exception {
        Activity activity = launchApp(null);
        while (activity != null) {
            show(activity);
            String phone = System.getProperty("phone");
            if (activity instanceof LoginActivity && phone != null && !phone.isEmpty()) logIn(activity, phone);
            Intent next = null;
            long end = System.currentTimeMillis() + 15000;
            while (next == null && System.currentTimeMillis() < end) {
                shadowIdle();
                next = nextStarted();
            }
            activity = next == null ? null : launch(next);
        }
    }

    private void shadowIdle() {
        waitUntil("a moment", () -> true);
        try {
            Thread.sleep(100);
        } catch (InterruptedException ignored) {
        }
    }

    /** Types the phone number, taps Submit, and types the OTP the server texted to that phone. */
    private void logIn(Activity login, String phone) throws Exception {
        ((EditText) login.findViewById(R.id.editPhone)).setText(phone);
        login.findViewById(R.id.btn_submit).performClick();
        waitUntil("the OTP dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> sms = server.store.smsTo(phone);
        System.out.println("   SMS to " + phone + ": " + sms);
        Matcher otp = Pattern.compile("\\d{4}").matcher(sms.isEmpty() ? "" : sms.get(sms.size() - 1));
        if (!otp.find()) throw new IllegalStateException("No OTP was texted to " + phone);
        int[] boxes = {R.id.editOTP1, R.id.editOTP2, R.id.editOTP3, R.id.editOTP4};
        for (int i = 0; i < 4; i++) ((EditText) dialog.findViewById(boxes[i])).setText(otp.group().substring(i, i + 1));
        show("OtpDialog", dialog.getWindow().getDecorView());
        dialog.findViewById(R.id.btn_submit).performClick();
    }

    /** Prints what the screen shows and saves it as a PNG. */
    protected void show(Activity activity) throws Exception {
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private void show(String name, View decor) throws Exception {
        long settle = System.currentTimeMillis() + 3000;
        waitUntil("the screen to settle", () -> System.currentTimeMillis() > settle);
        System.out.println("== screen " + (++screen) + ": " + name);
        for (String text : texts(decor)) System.out.println("   " + text.replace('\n', ' '));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", screen, name));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (saved " + file + ")");
    }
}
