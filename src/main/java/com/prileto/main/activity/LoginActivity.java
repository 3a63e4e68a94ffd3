/*
 * Signs a student in either by phone OTP or by Google account, then stores the returned profile
 * locally and opens the root screen. In the phone flow, loginValidation checks connectivity and
 * the number, sendPhoneOTP asks the server to send a code, and the code reaches validateLogin
 * either from showOTP's four boxes or from the SMS retriever. In the Google flow, googleLogin
 * launches the account chooser and the result callback passes the ID token to the same
 * validateLogin. The shared id field must be set before sendPhoneOTP or validateLogin build their
 * request URLs.
 */
package com.prileto.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.KeyValueTable;
import com.prileto.main.SplashScreenSliderAdaptor;
import com.prileto.util.ApiConstant;
import com.prileto.util.CustomAlert;
import com.prileto.util.JsonUtils;
import com.prileto.util.MySMSBroadcastReceiver;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Login identifier placed in both server URLs: the typed phone number, or the Google account
     * id after Google sign-in; loginValidation or handleSignInResult set it before any request.
     */
    private String id;
    private CustomAlert customAlert;
    private EditText editPhone;
    private Button btn_submit;
    private MasterDatabase masterDatabase;
    /**
     * The OTP dialog built by the latest showOTP call; the dialog's buttons dismiss whichever
     * dialog this field holds.
     */
    private AlertDialog alertDialog;
    /**
     * The four single-digit boxes of the latest OTP dialog; reassigned on each showOTP, so
     * otpTextWatcher always reads the newest dialog's boxes.
     */
    private EditText otp1;
    private EditText otp2;
    private EditText otp3;
    private EditText otp4;
    /**
     * Created only after the SMS retriever starts successfully; it stays null otherwise, which
     * onDestroy checks.
     */
    private MySMSBroadcastReceiver mySMSBroadcastReceiver;

    /**
     * Recolors the submit button as the user types; this is only a visual cue, since
     * loginValidation repeats the same check on click.
     */
    private final TextWatcher userPhoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A number must match the platform phone pattern and be exactly 10 characters, e.g.
            // "9876543210" passes, while "+919876543210" fails the length test at 13.
            boolean valid = Patterns.PHONE.matcher(editPhone.getText().toString()).matches() && editPhone.getText().toString().length() == 10;
            if (valid) {
                btn_submit.setBackgroundColor(Color.parseColor("#4CAF50"));
            } else {
                btn_submit.setBackgroundColor(Color.parseColor("#94959E"));
            }
        }
    };
    // Moves focus between the OTP boxes as digits are typed or deleted
    private final TextWatcher otpTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // One watcher serves all four boxes and cannot tell which one changed, so it checks
            // every box in order. On a typed digit the checks run front to back, so with boxes 1
            // and 2 filled focus moves to box 2 and then to box 3.
            if (s.length() == 1) {
                if (otp1.length() == 1) {
                    otp2.requestFocus();
                }
                if (otp2.length() == 1) {
                    otp3.requestFocus();
                }
                if (otp3.length() == 1) {
                    otp4.requestFocus();
                }
            } else if (s.length() == 0) {
                if (otp4.length() == 0) {
                    otp3.requestFocus();
                }
                if (otp3.length() == 0) {
                    otp2.requestFocus();
                }
                if (otp2.length() == 0) {
                    otp1.requestFocus();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        editPhone = findViewById(R.id.editPhone);
        btn_submit = findViewById(R.id.btn_submit);
        TextView txt_help = findViewById(R.id.txt_help);
        Button sign_in_google = findViewById(R.id.sign_in_google);

        // The database and alert helper are created before any click handler can run, since every
        // login path uses them.
        masterDatabase = new MasterDatabase(this);
        customAlert = new CustomAlert();
        // The retriever starts before any code is requested, so an SMS that arrives after
        // sendPhoneOTP can be picked up without typing.
        startSMSRetrieverClient();
        startSlider();

        txt_help.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/910000000000"))));

        editPhone.addTextChangedListener(userPhoneWatcher);

        btn_submit.setOnClickListener(v -> loginValidation());

        sign_in_google.setOnClickListener(v -> googleLogin());

        WebView webView = findViewById(R.id.privacy_terms);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The consent text is inline HTML drawn over a transparent background so the layout behind
        // it shows through.
        webView.loadDataWithBaseURL(null, "<p style = font-size:10px;opacity:0.5;text-align:center>By continuing, you agree to Study Portal's <a href = https://studyportal.example/privacy>Privacy Policy</a> and <a href = https://studyportal.example/terms>Terms of Service</a></p>", "text/HTML", "UTF-8", null);

    }

    private void startSlider() {
        List<String> imageUrls = new ArrayList<>();
        SliderView sliderView = findViewById(R.id.slider);
        imageUrls.add("https://studyportal.example/img/slider/app/loginScreen/1.JPG");
        imageUrls.add("https://studyportal.example/img/slider/app/loginScreen/2.JPG");
        imageUrls.add("https://studyportal.example/img/slider/app/loginScreen/3.JPG");
        final SplashScreenSliderAdaptor adapter = new SplashScreenSliderAdaptor(this, imageUrls);
        // Auto-cycles the three login-screen images, advancing every 2 seconds; the direction
        // constant 0 is passed to the slider unchanged.
        sliderView.setAutoCycleDirection(0);
        sliderView.setSliderAdapter(adapter);
        sliderView.setScrollTimeInSec(2);
        sliderView.setAutoCycle(true);
        sliderView.startAutoCycle();
    }

    private void loginValidation() {
        // The field is copied into the shared id before the checks, so sendPhoneOTP sends exactly
        // the number that was validated.
        id = editPhone.getText().toString();
        // Connectivity is checked first, so an offline user sees the connection warning even when
        // the number is also invalid.
        if (!JsonUtils.isNetworkAvailable(this)) {
            customAlert.warning(this, "INTERNET CONNECTION REQUIRED");
        } else if (Patterns.PHONE.matcher(id).matches() && id.length() == 10) {
            sendPhoneOTP();
        } else {
            customAlert.warning(this, "Enter Valid Phone Number");
        }
    }

    private void googleLogin() {
        // Requests an ID token for the configured web client id plus the email; that token is what
        // validateLogin later sends as the credential.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, googleSignInOptions);
        // Signing out a cached account makes the chooser appear instead of silently reusing the
        // last account.
        if (GoogleSignIn.getLastSignedInAccount(LoginActivity.this) != null) {
            signInClient.signOut();
        }
        loginActivityForResult.launch(signInClient.getSignInIntent());
    }

    private void showOTP(String message) {
        View view = getLayoutInflater().inflate(R.layout.alert_box_otp, null);
        TextView txt_phone = view.findViewById(R.id.txt_phone);
        Button btn_submit = view.findViewById(R.id.btn_submit);
        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        TextView otp_resend = view.findViewById(R.id.txt_resend);
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        otp1 = view.findViewById(R.id.editOTP1);
        otp2 = view.findViewById(R.id.editOTP2);
        otp3 = view.findViewById(R.id.editOTP3);
        otp4 = view.findViewById(R.id.editOTP4);
        // The boxes are cleared before the watcher is attached, so these writes trigger no focus
        // moves.
        otp1.setText("");
        otp2.setText("");
        otp3.setText("");
        otp4.setText("");
        otp1.addTextChangedListener(otpTextWatcher);
        otp2.addTextChangedListener(otpTextWatcher);
        otp3.addTextChangedListener(otpTextWatcher);
        otp4.addTextChangedListener(otpTextWatcher);

        txt_phone.setText(message);

        btn_submit.setOnClickListener(v -> {
            // All four boxes must be non-empty; the code is their text joined in box order, e.g.
            // 1, 2, 3, 4 gives "1234". The dialog is dismissed before validation starts its own
            // progress dialog.
            if (otp1.length() > 0 && otp2.length() > 0 && otp3.length() > 0 && otp4.length() > 0) {
                alertDialog.dismiss();
                validateLogin("PHONE", otp1.getText().toString() + otp2.getText().toString() + otp3.getText().toString() + otp4.getText().toString());
            } else {
                customAlert.warning(this, "Enter OTP");
            }
        });

        otp_resend.setOnClickListener(v -> {
            // The label doubles as the countdown display; a tap requests a new code only once it
            // reads exactly "Resend OTP", so taps during the countdown do nothing.
            if (otp_resend.getText().equals("Resend OTP")) {
                alertDialog.dismiss();
                sendPhoneOTP();
            }
        });

        btn_cancel.setOnClickListener(v -> alertDialog.dismiss());

        alertDialog.setView(view);
        alertDialog.show();

        // A 60-second countdown that ticks once a second and shows whole seconds left, e.g. 42500
        // ms left shows "42 Sec"; when it ends the label reads "Resend OTP".
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                otp_resend.setText(millisUntilFinished / 1000 + " Sec");
            }

            @Override
            public void onFinish() {
                otp_resend.setText("Resend OTP");
            }
        }.start();
    }

    private void startSMSRetrieverClient() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        Task<Void> task = client.startSmsRetriever();
        // The receiver is registered only after the retriever starts; if starting fails, the field
        // stays null and the code can still be typed into the dialog.
        task.addOnSuccessListener(aVoid -> {
            mySMSBroadcastReceiver = new MySMSBroadcastReceiver();
            registerReceiver(mySMSBroadcastReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
            mySMSBroadcastReceiver.init(new MySMSBroadcastReceiver.OTPReceiveListener() {
                @Override
                public void onOTPReceived(String message) {
                    // The string the receiver delivers is sent as the PHONE credential, exactly
                    // like a typed code.
                    validateLogin("PHONE", message);
                }

                @Override
                public void onOTPTimeOut() {

                }
            });
        });
        task.addOnFailureListener(e -> {

        });
    }

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as the
     * activity result API requires. Only RESULT_OK results are handled, so a cancelled chooser is
     * silently ignored.
     */
    ActivityResultLauncher<Intent> loginActivityForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(result.getData()));
                }
            });

    /**
     * getResult throws ApiException when sign-in failed, which the catch shows as a warning;
     * otherwise the last signed-in account supplies the id and ID token.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(LoginActivity.this);
            if (signedInAccount != null) {
                if (JsonUtils.isNetworkAvailable(this)) {
                    id = signedInAccount.getId();
                    validateLogin("GOOGLE", signedInAccount.getIdToken());
                } else {
                    customAlert.warning(this, "INTERNET CONNECTION REQUIRED");
                }
            }
        } catch (Exception e) {
            customAlert.warning(this, "Google SignIn Failed Code = " + e.getLocalizedMessage());
        }
    }

    private void validateLogin(String loginType, String credential) {
        // The progress dialog stays up until the posted result arrives. The request runs on a
        // single-use background thread, and the outcome is posted to the main looper because
        // dialogs and startActivity must run on the UI thread.
        customAlert.progress(this, "Validating Please Wait...");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            String result = validateLoginBackground(loginType, credential);
            handler.post(() -> {
                customAlert.dialog.dismiss();
                if (result.equals("SUCCESS")) {
                    Intent intent = new Intent(this, RootActivity.class);
                    // NEW_TASK with CLEAR_TASK starts the root screen in a fresh task, so the
                    // login screen is removed from the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // Any other status, including an exception message from the background step,
                    // is shown as the warning text.
                    customAlert.warning(this, result);
                }
            });
        });
        // shutdown lets the single queued task finish and then releases its thread.
        executor.shutdown();
    }

    private String validateLoginBackground(String loginType, String credential) {
        String status;
        try {
            // The credential is either the OTP digits or the Google ID token, placed in the path
            // after id and the login type.
            String url = "https://restapi.studyportal.example/Students/verifyLogin/" + id + "/" + loginType + "/" + credential;
            String json = JsonUtils.getJSONStringWithRetry(url);
            JSONObject jsonObject = new JSONObject(json);
            // The status string is returned unchanged; only "SUCCESS" causes the profile and
            // session to be stored.
            status = jsonObject.getString("STATUS");
            if (status.equals("SUCCESS")) {
                // Each USER_INFO field is stored under a STUDENT_-prefixed key; a missing field
                // makes getString throw, so the catch returns its message instead of "SUCCESS".
                JSONObject user_info = jsonObject.getJSONObject("USER_INFO");
                KeyValueTable key_value_id = new KeyValueTable();
                key_value_id.setId("STUDENT_ID");
                key_value_id.setValue(user_info.getString("ID"));
                masterDatabase.addKeyValue(key_value_id);
                KeyValueTable key_value_name = new KeyValueTable();
                key_value_name.setId("STUDENT_NAME");
                key_value_name.setValue(user_info.getString("NAME"));
                masterDatabase.addKeyValue(key_value_name);
                KeyValueTable key_value_email = new KeyValueTable();
                key_value_email.setId("STUDENT_EMAIL");
                key_value_email.setValue(user_info.getString("EMAIL"));
                masterDatabase.addKeyValue(key_value_email);
                KeyValueTable key_value_phone = new KeyValueTable();
                key_value_phone.setId("STUDENT_PHONE");
                key_value_phone.setValue(user_info.getString("PHONE"));
                masterDatabase.addKeyValue(key_value_phone);
                KeyValueTable key_value_photo = new KeyValueTable();
                key_value_photo.setId("STUDENT_PHOTO");
                key_value_photo.setValue(user_info.getString("PHOTO"));
                masterDatabase.addKeyValue(key_value_photo);
                KeyValueTable key_value_address1_name = new KeyValueTable();
                key_value_address1_name.setId("STUDENT_ADDRESS1_NAME");
                key_value_address1_name.setValue(user_info.getString("ADDRESS1_NAME"));
                masterDatabase.addKeyValue(key_value_address1_name);
                KeyValueTable key_value_address1_phone = new KeyValueTable();
                key_value_address1_phone.setId("STUDENT_ADDRESS1_PHONE");
                key_value_address1_phone.setValue(user_info.getString("ADDRESS1_PHONE"));
                masterDatabase.addKeyValue(key_value_address1_phone);
                KeyValueTable key_value_address1_state = new KeyValueTable();
                key_value_address1_state.setId("STUDENT_ADDRESS1_STATE");
                key_value_address1_state.setValue(user_info.getString("ADDRESS1_STATE"));
                masterDatabase.addKeyValue(key_value_address1_state);
                KeyValueTable key_value_address1_city = new KeyValueTable();
                key_value_address1_city.setId("STUDENT_ADDRESS1_CITY");
                key_value_address1_city.setValue(user_info.getString("ADDRESS1_CITY"));
                masterDatabase.addKeyValue(key_value_address1_city);
                KeyValueTable key_value_address1_pin = new KeyValueTable();
                key_value_address1_pin.setId("STUDENT_ADDRESS1_PIN");
                key_value_address1_pin.setValue(user_info.getString("ADDRESS1_PIN"));
                masterDatabase.addKeyValue(key_value_address1_pin);
                KeyValueTable key_value_address1_address = new KeyValueTable();
                key_value_address1_address.setId("STUDENT_ADDRESS1_ADDRESS");
                key_value_address1_address.setValue(user_info.getString("ADDRESS1_ADDRESS"));
                masterDatabase.addKeyValue(key_value_address1_address);
                KeyValueTable key_value_address1_landmark = new KeyValueTable();
                key_value_address1_landmark.setId("STUDENT_ADDRESS1_LANDMARK");
                key_value_address1_landmark.setValue(user_info.getString("ADDRESS1_LANDMARK"));
                masterDatabase.addKeyValue(key_value_address1_landmark);
                KeyValueTable key_value_session = new KeyValueTable();
                key_value_session.setId("STUDENT_SESSION_ID");
                key_value_session.setValue(jsonObject.getJSONObject("SESSION_INFO").getString("ID"));
                // The session id is also written to the static ApiConstant.SESSION_ID, so it is
                // available without reading the database.
                ApiConstant.SESSION_ID = jsonObject.getJSONObject("SESSION_INFO").getString("ID");
                masterDatabase.addKeyValue(key_value_session);
                KeyValueTable key_value_update_all = new KeyValueTable();
                key_value_update_all.setId("LAST_UPDATE");
                // LAST_UPDATE is set to the marker "NEW_STUDENT" after each successful login.
                key_value_update_all.setValue("NEW_STUDENT");
                masterDatabase.addKeyValue(key_value_update_all);
            }
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null", so the caller's
            // equals call never runs on null.
            status = String.valueOf(e.getLocalizedMessage());
        }
        return status;
    }

    private void sendPhoneOTP() {
        customAlert.progress(this, "Requesting For OTP Please Wait...");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            String status, message;
            try {
                // Asks the server to send a code to id; on success its MESSAGE becomes the OTP
                // dialog's text, otherwise it becomes the warning text.
                String url = "https://restapi.studyportal.example/Students/loginWithPhoneOTP/" + id;
                String json = JsonUtils.getJSONStringWithRetry(url);
                JSONObject jsonObject = new JSONObject(json);
                status = jsonObject.getString("STATUS");
                message = jsonObject.getString("MESSAGE");
            } catch (Exception e) {
                // On an exception both values take the exception message, which may be null; the
                // null check on finalStatus below covers that case.
                message = e.getLocalizedMessage();
                status = e.getLocalizedMessage();
            }
            // Copied into effectively final locals so the lambda posted to the main thread can
            // capture them.
            String finalStatus = status;
            String finalMessage = message;
            handler.post(() -> {
                customAlert.dialog.dismiss();
                if (finalStatus != null && finalStatus.equals("SUCCESS")) {
                    showOTP(finalMessage);
                } else {
                    customAlert.warning(this, finalMessage);
                }
            });
        });
    }

    @Override
    public void onDestroy() {
        // The receiver is registered only when the retriever started, so it is unregistered only
        // when it exists; unregistering a receiver that was never registered throws.
        if (mySMSBroadcastReceiver != null) {
            unregisterReceiver(mySMSBroadcastReceiver);
        }
        super.onDestroy();
    }
}
