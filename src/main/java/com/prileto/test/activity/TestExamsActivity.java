/*
 * Shows a package's name and image, three exam tabs and a share button, and keeps the locally
 * stored exam rows for that package in step with a remote service. At creation a background task
 * reads a stored sync marker for the package. With no marker it downloads the full exam list under
 * a progress bar and then rebuilds the tabs; otherwise it requests the list with the marker
 * appended to the path. Both paths end in setPackageExams, which deletes or adds each exam row and
 * then writes the current time in seconds as the new marker.
 */
package com.prileto.test.activity;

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
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.tabs.TabLayout;
import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.KeyValueTable;
import com.prileto.database.tables.PackageExamTable;
import com.prileto.test.adaptor.TestDetailsTabAdapter;
import com.prileto.test.fragment.TestExamCompletedFragment;
import com.prileto.test.fragment.TestExamInProgressFragment;
import com.prileto.test.fragment.TestExamNewFragment;
import com.prileto.util.JsonUtils;
import com.prileto.util.MainConstant;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestExamsActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    /**
     * Shared by the UI thread and the background tasks below for the marker and the exam rows.
     */
    private MasterDatabase database;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_exams);

        ImageView packageImage = findViewById(R.id.packageImage);
        TextView share = findViewById(R.id.share);
        TextView title = findViewById(R.id.title);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.myViewPager);
        progressBar = findViewById(R.id.progress_bar);

        database = new MasterDatabase(this);

        // Title, image, share text and the sync key all come from static MainConstant fields, so
        // they must hold the chosen package before this activity starts.
        title.setText(MainConstant.Package_Name);
        Glide.with(this).load(MainConstant.Package_Image).placeholder(R.drawable.loading)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(packageImage);

        // onResume runs right after onCreate and calls this again, so the tabs are built twice on
        // the first start.
        setupViewPager(viewPager);

        share.setOnClickListener(view -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The image currently shown is saved to MediaStore, titled with the current millis,
            // and its returned URI is attached as the stream: none while no bitmap shows, and
            // the text goes alone when the media store takes none.
            if (!(packageImage.getDrawable() instanceof BitmapDrawable)) return;
            Bitmap bitmap = ((BitmapDrawable)packageImage.getDrawable()).getBitmap();
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, String.valueOf(System.currentTimeMillis()), null);
            if (path != null) shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            // Line breaks as <br>, which fromHtml below turns into new lines.
            String message = MainConstant.Package_Name+"<br><br>";
            message +=  MainConstant.Package_Description+"<br>";
            // The link ends with the package id and the current millis, e.g. id 42 at millis 12345
            // gives the share link string followed by "42/12345".
            message += getString(R.string.package_share_link)+MainConstant.Package_Id+"/"+System.currentTimeMillis();
            shareIntent.putExtra(Intent.EXTRA_TEXT, HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY).toString());
            // The MIME type follows whether an image stream was attached.
            shareIntent.setType(path != null ? "image/png" : "text/plain");
            startActivity(Intent.createChooser(shareIntent, "Share"));
        });

        // The thread pool executor lets this run alongside other tasks instead of queuing on the
        // default serial executor.
        new packageExam().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a fresh adapter on each call, with tabs in the order New Exam, In Progress,
     * Completed; setupWithViewPager takes the tab titles from the adapter. tabLayout must already
     * be assigned.
     */
    private void setupViewPager(ViewPager viewPager) {
        TestDetailsTabAdapter adapter = new TestDetailsTabAdapter(getSupportFragmentManager());
        adapter.addFragment(new TestExamNewFragment(), "New Exam");
        adapter.addFragment(new TestExamInProgressFragment(), "In Progress");
        adapter.addFragment(new TestExamCompletedFragment(), "Completed");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Reads the marker under the key "PACKAGE_EXAM_<package id>", the same key setPackageExams
     * writes.
     */
    private class packageExam extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return database.getKeyValue("PACKAGE_EXAM_"+MainConstant.Package_Id);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both a Java null and the text "null" count as never synced, which selects the full
            // download.
            if(result == null || result.equals("null"))
                new initializePackageExam().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new updatePackageExam().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
        }
    }

    /**
     * Has no onPostExecute, so no progress bar shows and the tabs are not rebuilt here; the
     * fetched rows appear at the next setupViewPager call, such as the next resume.
     */
    private class updatePackageExam extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // strings[0] is the stored marker in seconds; any network or parse failure is only
                // logged.
                JSONObject json = new JSONObject(JsonUtils.getJSONString("https://restapi.learning-portal.example/Packages/exams/"+MainConstant.Package_Id+"/"+strings[0]));
                setPackageExams(json);
            }catch (Exception e){
                Log.e("TESTANGLE", "Package Exam Data : "+e.getMessage());
            }
            return null;
        }
    }

    /**
     * Runs on background threads. A throw at any exam, such as a missing field, ends the loop,
     * keeps rows already written and skips the marker write, so the next start sends the same
     * request again.
     */
    private void setPackageExams(JSONObject json) {
        try {
            JSONArray jsonArray = json.getJSONArray("EXAMS");
            for (int i= 0; i< jsonArray.length(); i++) {
                JSONObject exam = jsonArray.getJSONObject(i);
                // An exam flagged DELETED is removed by its ID and none of its other fields are
                // read.
                if(exam.getBoolean("DELETED")) {
                    database.deletePackageExam(exam.getString("ID"));
                }else{
                    PackageExamTable table = new PackageExamTable();
                    table.setId(exam.getString("ID"));
                    table.setPackageId(MainConstant.Package_Id);
                    table.setExamId(exam.getString("EXAM_ID"));
                    table.setName(exam.getString("NAME"));
                    table.setQuestion(exam.getInt("QUESTION"));
                    table.setMarks(exam.getInt("MARKS"));
                    table.setDuration(exam.getInt("DURATION"));
                    table.setMultiLanguage(exam.getBoolean("MULTI_LANGUAGE"));
                    table.setStartDate(exam.getString("START_DATE"));
                    table.setDemoExam(exam.getBoolean("IS_DEMO"));
                    table.setOrdering(exam.getInt("ORDERING"));
                    table.setAttemptDate(exam.getString("ATTEMPT_DATE"));
                    // ATTEMPT_DATE holding the text "null" marks an unattempted exam, and only
                    // otherwise are the result fields read.
                    if(!exam.getString("ATTEMPT_DATE").equals("null")) {
                        table.setRank(exam.getInt("RANK"));
                        table.setObtainedMarks(exam.getString("OBTAINED_MARKS"));
                        table.setTimeTaken(exam.getInt("TIME_TAKEN"));
                        table.setOpened(exam.getInt("OPENED"));
                        table.setReview(exam.getInt("REVIEW"));
                        table.setAnswered(exam.getInt("ANSWERED"));
                        table.setTotalAttempt(exam.getInt("TOTAL_ATTEMPT"));
                        table.setSubmitted(exam.getBoolean("IS_SUBMITTED"));
                        table.setSubmitDate(exam.getString("SUBMIT_DATE"));
                    }

                    table.setStatus(exam.getBoolean("STATUS"));
                    database.addNewPackageExam(table);
                }
            }
            KeyValueTable table = new KeyValueTable();
            table.setId("PACKAGE_EXAM_"+ MainConstant.Package_Id);
            // The marker is stored in whole seconds, e.g. millis 1234567 becomes "1234".
            table.setValue(String.valueOf(System.currentTimeMillis()/1000));
            database.addKeyValue(table);
        }catch (Exception e){
            Log.e("TESTANGLE", "Package Exam Data : "+e.getMessage());
        }
    }

    /**
     * First load for a package with no marker: fetches every exam without a marker in the path.
     */
    private class initializePackageExam extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                JSONObject json = new JSONObject(JsonUtils.getJSONString("https://restapi.learning-portal.example/Packages/exams/"+MainConstant.Package_Id));
                setPackageExams(json);

            }catch (Exception e){
                Log.e("TESTANGLE", "Package Exam Data : "+e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs even when the download failed, because doInBackground always returns null; the
            // tabs are rebuilt so the fragments read whatever rows were stored.
            progressBar.setVisibility(View.GONE);
            setupViewPager(viewPager);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume lets the tab fragments pick up rows written by the update
        // task or by other screens.
        setupViewPager(viewPager);
    }
}
