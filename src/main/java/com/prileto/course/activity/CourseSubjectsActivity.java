/*
 * Shows the subject list of the package currently held in MainConstant and keeps a local database
 * copy of that package's videos in step with the server. onCreate fills the header from
 * MainConstant and starts packageVideo, which reads the stored sync time under the key
 * "PACKAGE_VIDEO_<package id>". With no stored time it downloads the full video list, and with one
 * it skips the download. Either way, showSubject then lists subjects from the database, and only
 * when a stored time existed does getPackageVideoServer fetch changes since that time. The field
 * lastUpdate is shared by these tasks, and setPackageVideos, which applies any server answer,
 * writes both it and the stored key.
 */
package com.prileto.course.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prileto.R;
import com.prileto.course.adaptor.SubjectAdapter;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.KeyValueTable;
import com.prileto.database.tables.PackageVideoTable;
import com.prileto.util.ApiConstant;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.JsonUtils;
import com.prileto.util.MainConstant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseSubjectsActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    private TextView text_error;
    private ProgressBar progressBar;

    /**
     * Built in onCreate before any task starts, since every background task reads or writes
     * through it.
     */
    private MasterDatabase database;
    /**
     * Sync time as a string of epoch seconds. packageVideo reads it from the database,
     * getPackageVideoServer sends it as a path segment, and setPackageVideos replaces it after a
     * successful apply.
     */
    private String lastUpdate;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_subjects);

        TextView share = findViewById(R.id.share);
        TextView title = findViewById(R.id.title);
        ImageView courseImage = findViewById(R.id.courseImage);
        recyclerView = findViewById(R.id.recyclerView);
        text_error = findViewById(R.id.txt_error);
        progressBar = findViewById(R.id.progress_bar);

        database = new MasterDatabase(CourseSubjectsActivity.this);

        // Header text and image come from the package globals in MainConstant, not from the
        // intent.
        title.setText(MainConstant.Package_Name);
        Glide.with(CourseSubjectsActivity.this).load(MainConstant.Package_Image).placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(courseImage);

        // Starts the chain packageVideo, then showSubject, then possibly getPackageVideoServer.
        // All three run on the shared thread pool.
        new packageVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        share.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            Bitmap bitmap = ((BitmapDrawable)courseImage.getDrawable()).getBitmap();
            // When the media store cannot keep it (no path back), the text is shared alone.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, String.valueOf(System.currentTimeMillis()), null);
            if (path != null) intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            // Line breaks as <br>, which fromHtml below turns into new lines.
            String text = MainConstant.Package_Name + "<br>";
            text += "<br>";
            text += MainConstant.Package_Description + "<br>";
            text += getString(R.string.package_share_link) + MainConstant.Package_Id +"/" + System.currentTimeMillis();
            // fromHtml followed by toString drops the markup, so the receiver gets plain text with
            // real line breaks.
            intent.putExtra(Intent.EXTRA_TEXT, HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString());
            // The MIME type follows whether an image stream was attached above.
            intent.setType(path != null ? "image/png" : "text/plain");
            startActivity(Intent.createChooser(intent, "Share"));
        });
    }

    /**
     * First step of the load. It decides between a full download and a later delta fetch by
     * looking at the stored sync time.
     */
    private class packageVideo extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the bar shows during
            // the database read and any download.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String status = null;
            try {

                //check package video modified datetime
                lastUpdate = database.getKeyValue("PACKAGE_VIDEO_" + MainConstant.Package_Id);

                // A missing key and the literal text "null" both count as never synced, and both
                // lead to a full download without a since-time.
                if(lastUpdate == null || lastUpdate.equals("null")){
                    // The time is taken before the request is sent. It is in seconds, for example
                    // 1700000123456 ms becomes "1700000123".
                    String started = String.valueOf(System.currentTimeMillis()/1000L);
                    String newResponse = JsonUtils.getJSONString("https://restapi.eduportal.example/Packages/videos/" + MainConstant.Package_Id);
                    JSONObject packageVideoJsonObject = new JSONObject(newResponse);
                    setPackageVideos(packageVideoJsonObject, started);
                    // Status is "UPDATED" after a full download and "NOT_UPDATED" when a time was
                    // stored. It stays null if anything above throws.
                    status = "UPDATED";
                }else{
                    status = "NOT_UPDATED";
                }
            } catch (Exception e) {
                // Failures are only logged. The null status then means no delta fetch follows.
                Log.e("TESTANGLE", "Package Video Data : packageVideo : " + e.getMessage());
            }
            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            progressBar.setVisibility(View.GONE);
            // Subjects are listed whatever the status, so rows already stored show even if the
            // download failed. This task runs beside the delta fetch, so it may not see that
            // fetch's changes.
            new showSubject().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            if(status != null && status.equals("NOT_UPDATED"))
            new getPackageVideoServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Applies one server answer row by row. Rows flagged DELETED are removed by ID, and the rest
     * are built into PackageVideoTable and added. Any exception stops the loop, leaves the rows
     * already applied in place, and skips saving the new sync time.
     */
    private void setPackageVideos(JSONObject packageVideoJsonObject, String started){
        try {

            // getJSONArray throws if "VIDEOS" is missing. The catch then runs and the stored time
            // is left unchanged.
            JSONArray jsonArray = packageVideoJsonObject.getJSONArray("VIDEOS");
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                if(row.getBoolean("DELETED")){
                    database.deletePackageVideo(row.getString("ID"));
                }else{
                    PackageVideoTable videoItem = new PackageVideoTable();
                    videoItem.setId(row.getString("ID"));
                    videoItem.setPackageId(MainConstant.Package_Id);
                    videoItem.setVideoId(row.getString("VIDEO_ID"));
                    videoItem.setAuthorId(row.getString("AUTHOR_ID"));
                    videoItem.setSubject(row.getString("SUBJECT"));
                    videoItem.setTitle(row.getString("TITLE"));
                    videoItem.setType(row.getString("TYPE"));
                    if(row.getString("TYPE").equals("YouTube")) {
                        videoItem.setUrl(row.getString("URL"));
                        videoItem.setImage("https://img.youtube.com/vi/" + row.getString("URL") + "/mqdefault.jpg");
                    }else{
                        videoItem.setUrl(ApiConstant.SERVER_VIDEO_URL + row.getString("URL"));
                        // org.json getString throws on a missing key and returns "null" for a JSON
                        // null. The string test therefore catches the null case and falls back to
                        // default.png.
                        if(row.getString("IMAGE") != null && !row.getString("IMAGE").equals("null"))
                            videoItem.setImage(ApiConstant.SERVER_VIDEO_THUMB + row.getString("IMAGE"));
                        else
                            videoItem.setImage(ApiConstant.SERVER_VIDEO_THUMB + "default.png");
                    }
                    videoItem.setPdf(ApiConstant.SERVER_PDF_URL + row.getString("PDF"));
                    // Each stored row starts with its comments hidden.
                    videoItem.setShowComments(false);
                    videoItem.setMyRating(row.getInt("MY_RATING"));
                    videoItem.setWatch_time(row.getInt("WATCH_TIME"));
                    videoItem.setStartDate(row.getString("START_DATE"));
                    videoItem.setDemoVideo(row.getBoolean("IS_DEMO"));
                    videoItem.setOrdering(row.getInt("ORDERING"));
                    videoItem.setStatus(row.getBoolean("STATUS"));

                    //add video into package video table
                    database.addNewPackageVideo(videoItem);
                }
            }

            //update date time for video list, as taken before the request: a row changed while
            // the answer was on its way is fetched again next time rather than missed
            lastUpdate = started;
            // Uses the same key that packageVideo reads, so the next start sees this time.
            KeyValueTable keyValue = new KeyValueTable();
            keyValue.setId("PACKAGE_VIDEO_" + MainConstant.Package_Id);
            keyValue.setValue(lastUpdate);
            //insert updated datetime value into key value table
            database.addKeyValue(keyValue);
        }catch (Exception e){
            Log.e("TESTANGLE", "Package Video Data : setPackageVideos : " + e.getMessage());
        }
    }

    /**
     * Delta fetch, run only when a sync time was already stored. It passes a fresh start time so
     * the stored time moves forward after the apply.
     */
    private class getPackageVideoServer extends AsyncTask<Void, Void, Void>  {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String started = String.valueOf(System.currentTimeMillis()/1000L);
                // The since-time is appended as the last path segment. For example, package 42
                // with lastUpdate "1700000000" requests .../Packages/videos/42/1700000000.
                String newResponse = JsonUtils.getJSONString("https://restapi.eduportal.example/Packages/videos/" + MainConstant.Package_Id +"/"+lastUpdate);
                JSONObject packageVideoJsonObject = new JSONObject(newResponse);
                setPackageVideos(packageVideoJsonObject, started);
            } catch (Exception e) {
                Log.e("TESTANGLE", "Package Video Data : getPackageVideoServer : " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Reads the package's subject names off the UI thread, then binds them on the UI thread in
     * onPostExecute.
     */
    private class showSubject extends AsyncTask<Void, Void, List<String>>  {
        @Override
        protected List<String> doInBackground(Void... voids) {
            return  database.getSubjectByPackage(MainConstant.Package_Id);
        }

        @Override
        protected void onPostExecute(List<String> subjectItems) {
            super.onPostExecute(subjectItems);
            SubjectAdapter subjectAdapter = new SubjectAdapter(subjectItems);
            // An empty result shows text_error instead of the list.
            if(subjectAdapter.getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                // The spacing decoration is added each time this runs. In this activity it runs
                // once per creation.
                recyclerView.addItemDecoration(new ItemOffsetDecoration(getApplicationContext(), R.dimen.testangle_3_dp));

                recyclerView.setAdapter(subjectAdapter);
                subjectAdapter.setOnItemClickListener(subject -> {
                    // The chosen subject is passed through the shared MainConstant field, not as
                    // an intent extra.
                    MainConstant.Subject_title = subject;
                    Intent intent = new Intent(getApplicationContext(), CourseSubjectVideosActivity.class);
                    startActivity(intent);
                });
            }else{
                text_error.setVisibility(View.VISIBLE);
            }
        }
    }
}
