/*
 * Launch screen that decides where the app goes next. checkLogin reads the stored session on a
 * worker thread and, through a main-looper Handler, either opens LoginActivity or, when logged in
 * and online, runs initializeData. initializeData fetches configuration JSON off the main thread,
 * stores its LANGUAGE and VIDEO_AUTHOR rows and then calls startSession. startSession opens
 * MainActivity, forwarding a package id from a deep link, and starts updateAndroidToken on its own
 * executor. The fields lastUpdate and isNewStudent are written by the login check and read later
 * by the data load, so that check has to finish first.
 */
package com.prileto.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;

import com.google.firebase.messaging.FirebaseMessaging;
import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.KeyValueTable;
import com.prileto.database.tables.LanguageTable;
import com.prileto.database.tables.VideoAuthorTable;
import com.prileto.util.ApiConstant;
import com.prileto.util.CustomAlert;
import com.prileto.util.JsonUtils;
import com.prileto.util.MainConstant;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class RootActivity extends AppCompatActivity {

    private ContentLoadingProgressBar progressBar;
    private TextView welcomeMessage;
    private MasterDatabase database;
    /**
     * Holds the stored LAST_UPDATE value; setLanguage or setVideoAuthor set it to "Failed" when a
     * row cannot be parsed, and that stops the timestamp write in initializeDataBackground.
     */
    private String lastUpdate;
    /**
     * True only when the stored LAST_UPDATE equals NEW_STUDENT; it switches the fetch to the
     * retrying call and makes the progress bar and welcome message visible.
     */
    private Boolean isNewStudent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);

        // Initialize Data
        progressBar = findViewById(R.id.progress_bar);
        welcomeMessage = findViewById(R.id.message);
        // Both stay hidden unless initializeData finds a new student.
        progressBar.setVisibility(View.GONE);
        welcomeMessage.setVisibility(View.GONE);
        hideSystemUI();

        database = new MasterDatabase(this);
        checkLogin();
    }

    // Start MainActivity
    private void startSession() {
        // Runs in the background and is not awaited, so MainActivity opens whether or not the
        // token upload succeeds.
        updateAndroidToken();
        Intent i = new Intent(this, MainActivity.class);
        // Clearing the task leaves MainActivity as the only screen, so Back does not return to
        // this one.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Android Intent Filter
        Uri data = getIntent().getData();
        if (data != null) {
            List<String> pathSegments = data.getPathSegments();
            // Matches a deep link path such as /app/Packages/View/42, which gives PACKAGE_ID "42";
            // the size check guarantees index 3 exists, and shorter or different paths add no
            // extra.
            if (pathSegments.size() > 3 && pathSegments.get(0).equals("app") && pathSegments.get(1).equals("Packages") && pathSegments.get(2).equals("View")) {
                i.putExtra("PACKAGE_ID", pathSegments.get(3));
            }
        }

        startActivity(i);
    }

    public void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        // Sticky immersive mode: the bars stay hidden, reappear briefly on an edge swipe, then
        // hide again; the LAYOUT flags lay content out as if the bars were absent.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    private void checkLogin(){
        // Database reads happen on a worker thread, and the Handler brings the result back to the
        // main thread, where views and startActivity have to be used.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            // Old Student And New Student Check
            boolean loggedIn = checkLoginBackground();
            handler.post(() -> checkLoginForeground(loggedIn));
        });
    }
    /**
     * Runs on the worker thread; SESSION_ID and the MainConstant user fields it sets are static,
     * so the rest of the app reads them from here on.
     */
    private boolean checkLoginBackground(){
        // Get Session Id
        ApiConstant.SESSION_ID = database.getKeyValue("STUDENT_SESSION_ID");
        lastUpdate = database.getKeyValue("LAST_UPDATE");
        // A missing value or the literal text NULL counts as logged out.
        if (ApiConstant.SESSION_ID!=null && !ApiConstant.SESSION_ID.equals("NULL")) {
            MainConstant.User_Id = database.getKeyValue("STUDENT_ID");
            MainConstant.User_Name = database.getKeyValue("STUDENT_NAME");
            MainConstant.User_Email = database.getKeyValue("STUDENT_EMAIL");
            MainConstant.User_Phone = database.getKeyValue("STUDENT_PHONE");
            MainConstant.User_Photo = database.getKeyValue("STUDENT_PHOTO");
            if (lastUpdate.equals("NEW_STUDENT")){
                isNewStudent =true;
            }
            return true;
        }else {
            return false;
        }
    }
    private void checkLoginForeground(boolean loggedIn){
        if (loggedIn){
            // Logged in
            if (JsonUtils.isNetworkAvailable(this)){
                initializeData();
            }else {
                // When offline, the alert's Try Again button calls initializeData directly,
                // without checking the network again.
                CustomAlert alert = new CustomAlert();
                alert.warning(this,getString(R.string.internet_not_available));
                alert.dialog.setConfirmText("Try Again");
                alert.dialog.setConfirmClickListener(sweetAlertDialog -> initializeData());
            }
        }else {
            // Not logged in
            Intent i = new Intent(this, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }

    // Load Data
    private void initializeData(){
        if (isNewStudent) {
            progressBar.setVisibility(View.VISIBLE);
            welcomeMessage.setVisibility(View.VISIBLE);
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            String status = initializeDataBackground();
            handler.post(() -> initializeDataForeground(status));
        });
    }
    private String initializeDataBackground(){
        try {
            String url = "https://restapi.learning-portal.example/Configurations/init/";
            // New students wait on the retrying fetch, while returning students make a single
            // attempt; any failure throws into the catch below.
            String result = isNewStudent ? JsonUtils.getJSONStringWithRetry(url) : JsonUtils.getJSONString(url);

            JSONObject json = new JSONObject(result);
            // Set language
            setLanguage(json.getJSONArray("LANGUAGE"));
            // Set Video Author
            setVideoAuthor(json.getJSONArray("VIDEO_AUTHOR"));

            // The timestamp is saved only when both imports succeeded, and it is stored in whole
            // seconds, e.g. 12,345 ms becomes "12".
            if (!lastUpdate.equals("Failed")){
                KeyValueTable table = new KeyValueTable();
                table.setId("LAST_UPDATE");
                table.setValue(String.valueOf(System.currentTimeMillis()/1000L));
                database.addKeyValue(table);
            }
            return "SUCCESS";
        } catch (Exception exception) {
            // The message comes back as the status, but initializeDataForeground does not read it
            // and starts the session either way.
            return exception.getLocalizedMessage();
        }
    }
    private void initializeDataForeground(String status){
        startSession();
    }

    // Set Token
    private void updateAndroidToken(){
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // Get Token
            String token = database.getKeyValue("Token");
            // The check is case-sensitive against "Null", the value written after a successful
            // upload, so each stored token is sent until the server answers SUCCESS.
            if (token!=null && !token.equals("Null")){
                try {
                    // Subscribe Purchased Package
                    List<String> packageIds = database.getPurchasedId();
                    // Subscribes to one topic per purchased package, e.g. package 7 gives
                    // PACKAGE_ID_7, and then to ALL_USERS.
                    for (String packageId : packageIds) {
                        FirebaseMessaging.getInstance().subscribeToTopic("PACKAGE_ID_"+packageId);
                    }

                    FirebaseMessaging.getInstance().subscribeToTopic("ALL_USERS");

                    JSONObject postData = new JSONObject();
                    postData.put("SOURCE", "Android");
                    postData.put("TOKEN", token);

                    String url = "https://restapi.learning-portal.example/Profiles/updateToken/";
                    String result = JsonUtils.postJSONString(url,postData.toString());

                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("STATUS");
                    if (status.equals("SUCCESS")){
                        // Marks the token as sent; any exception is swallowed and leaves the token
                        // in place, so a later launch sends it again.
                        database.updateKeyValue("Token","Null");
                    }
                }catch (Exception ignored){
                }
            }
        });
    }

    // Data Import from JSON
    private void setLanguage(JSONArray jsonArray){
        try {
            // Each row goes to addLanguage; a missing field or wrong type ends the loop, keeps the
            // rows added before it, and marks lastUpdate as Failed.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                LanguageTable table = new LanguageTable();
                table.setId(row.getString("ID"));
                table.setName(row.getString("NAME"));
                table.setStatus(row.getBoolean("STATUS"));
                database.addLanguage(table);
            }
        }catch (Exception exception){
            lastUpdate = "Failed";
        }
    }
    private void setVideoAuthor(JSONArray jsonArray){
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                VideoAuthorTable table = new VideoAuthorTable();
                table.setId(row.getString("ID"));
                table.setName(row.getString("NAME"));
                table.setImage(row.getString("IMAGE"));
                table.setAbout(row.getString("ABOUT"));
                table.setStatus(row.getBoolean("STATUS"));
                database.addVideoAuthor(table);
            }
        }catch (Exception exception){
            lastUpdate = "Failed";
        }
    }
}
