/*
 * Shows one test package whose name, price, image, description and ID come from static
 * MainConstant fields, with three tabs and a cart button. onCreate wires the views and the share
 * button, then starts checkCart and packageExam in parallel. packageExam reads the sync time
 * stored under "PACKAGE_EXAM_" plus the package ID and picks either a full download
 * (initializePackageExam, which rebuilds the tabs afterwards) or an update since that time
 * (updatePackageExam). Both merge through setPackageExams. checkCart sets the button label and a
 * click handler that either opens checkout or adds the package through addToCart.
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
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.tabs.TabLayout;
import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.CartTable;
import com.prileto.database.tables.KeyValueTable;
import com.prileto.database.tables.PackageExamTable;
import com.prileto.main.activity.CheckoutActivity;
import com.prileto.test.adaptor.TestDetailsTabAdapter;
import com.prileto.test.fragment.TestDetailsDemoExamFragment;
import com.prileto.test.fragment.TestDetailsOverviewFragment;
import com.prileto.test.fragment.TestDetailsScheduleFragment;
import com.prileto.util.JsonUtils;
import com.prileto.util.MainConstant;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestDetailsActivity extends AppCompatActivity {
    private Button buyNow;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressBar progressBar;

    private MasterDatabase database;

    /**
     * Set from the database by checkCart, then set to true on the first tap before addToCart has
     * run, so a second tap goes to checkout instead of adding again.
     */
    private boolean isInCart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_details);

        TextView share = findViewById(R.id.share);
        TextView title = findViewById(R.id.title);
        ImageView imageView = findViewById(R.id.packageImage);
        TextView price = findViewById(R.id.packagePrice);
        buyNow = findViewById(R.id.buyNow);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.myViewPager);
        progressBar = findViewById(R.id.progress_bar);

        database = new MasterDatabase(this);

        // Everything displayed is whatever the MainConstant statics hold when onCreate runs.
        price.setText("INR " + MainConstant.Package_Price + "/-");
        title.setText(MainConstant.Package_Name);

        // Shows a placeholder until loading ends. The share handler reads its bitmap from this
        // view, so it can share only an image that has finished loading.
        Glide.with(this)
                .load(MainConstant.Package_Image)
                .placeholder(R.drawable.loading)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageView);

        share.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // None while the image view holds no bitmap (an animated image, for one).
            if (!(imageView.getDrawable() instanceof BitmapDrawable)) return;
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            // Every tap inserts a new copy of the image into the media store, titled with the
            // current millis. The text goes alone when the media store takes none.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, String.valueOf(System.currentTimeMillis()), null);
            if (path != null) intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            // Line breaks as <br>, which the HTML parsing below turns into new lines.
            String shareBody = MainConstant.Package_Name + "<br><br>";
            shareBody = shareBody + MainConstant.Package_Description + "<br>";
            // The millis suffix makes each shared link differ, e.g. package ID 42 gives the link
            // text, then "42/", then the current millis.
            shareBody = shareBody + getString(R.string.package_share_link) + MainConstant.Package_Id + "/" + System.currentTimeMillis();
            intent.putExtra(Intent.EXTRA_TEXT, HtmlCompat.fromHtml(shareBody, HtmlCompat.FROM_HTML_MODE_LEGACY).toString());
            intent.setType(path != null ? "image/png" : "text/plain");
            startActivity(Intent.createChooser(intent, "Share"));
        });

        // Builds the tabs at once. After a first-time download, initializePackageExam calls this
        // again so a new adapter and new fragments replace these.
        setupViewPager(viewPager);

        // Both run on the shared pool in parallel; neither waits for the other.
        new checkCart().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new packageExam().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each call makes a new adapter with new fragment instances and re-links the tab bar to the
     * pager.
     */
    private void setupViewPager(ViewPager viewPager) {
        TestDetailsTabAdapter adapter = new TestDetailsTabAdapter(getSupportFragmentManager());
        adapter.addFragment(new TestDetailsOverviewFragment(), getString(R.string.course_details_text_overview));
        adapter.addFragment(new TestDetailsDemoExamFragment(), getString(R.string.course_details_text_freeDemo));
        adapter.addFragment(new TestDetailsScheduleFragment(), getString(R.string.course_details_text_schedule));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Merges the EXAMS array of one response, tagging every row with the current package ID, then
     * stores the sync time. It runs on worker threads from both download tasks. A JSON error on
     * any row stops the loop but keeps the rows already written. The stored time stays unchanged,
     * so the same range is fetched again next time.
     */
    private void setPackageExams(JSONObject root) {

        try {

            JSONArray exams = root.getJSONArray("EXAMS");
            for (int i = 0; i < exams.length(); i++) {

                JSONObject object = exams.getJSONObject(i);
                if (object.getBoolean("DELETED")) {
                    database.deletePackageExam(object.getString("ID"));
                } else {
                    PackageExamTable table = new PackageExamTable();

                    table.setId(object.getString("ID"));
                    table.setPackageId(MainConstant.Package_Id);
                    table.setExamId(object.getString("EXAM_ID"));
                    table.setName(object.getString("NAME"));
                    table.setQuestion(object.getInt("QUESTION"));
                    table.setMarks(object.getInt("MARKS"));
                    table.setDuration(object.getInt("DURATION"));
                    table.setMultiLanguage(object.getBoolean("MULTI_LANGUAGE"));
                    table.setStartDate(object.getString("START_DATE"));
                    table.setDemoExam(object.getBoolean("IS_DEMO"));
                    table.setOrdering(object.getInt("ORDERING"));
                    table.setAttemptDate(object.getString("ATTEMPT_DATE"));

                    // getString returns the text "null" for a JSON null. Result fields are read
                    // only when ATTEMPT_DATE is something else; otherwise they are left unset on
                    // the row.
                    if (!object.getString("ATTEMPT_DATE").equals("null")) {
                        table.setRank(object.getInt("RANK"));
                        table.setObtainedMarks(object.getString("OBTAINED_MARKS"));
                        table.setTimeTaken(object.getInt("TIME_TAKEN"));
                        table.setOpened(object.getInt("OPENED"));
                        table.setReview(object.getInt("REVIEW"));
                        table.setAnswered(object.getInt("ANSWERED"));
                        table.setTotalAttempt(object.getInt("TOTAL_ATTEMPT"));
                        table.setSubmitted(object.getBoolean("IS_SUBMITTED"));
                        table.setSubmitDate(object.getString("SUBMIT_DATE"));
                    }

                    table.setStatus(object.getBoolean("STATUS"));

                    database.addNewPackageExam(table);
                }
            }

            KeyValueTable lastSync = new KeyValueTable();
            // Key is per package, e.g. package ID 42 gives "PACKAGE_EXAM_42", so each package
            // keeps its own sync time.
            lastSync.setId("PACKAGE_EXAM_" + MainConstant.Package_Id);
            // Whole seconds, e.g. 5250 ms becomes "5"; updatePackageExam later sends this value
            // back in the URL.
            lastSync.setValue(String.valueOf(System.currentTimeMillis() / 1000));
            database.addKeyValue(lastSync);

        } catch (Exception ex) {
            Log.e("TESTANGLE", "Package Exam Data : " + ex.getMessage());
        }
    }

    /**
     * Incremental sync: params[0] is the stored seconds value from packageExam, appended after the
     * package ID, e.g. ".../exams/42/5". It has no onPostExecute, so the tabs built in onCreate
     * are not rebuilt after it. Unlike the PDF sync, it uses getJSONString rather than the
     * retrying call.
     */
    private class updatePackageExam extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            try {
                JSONObject root = new JSONObject(JsonUtils.getJSONString("https://restapi.eduportal.example/Packages/exams/" + MainConstant.Package_Id + "/" + params[0]));
                setPackageExams(root);
            } catch (Exception ex) {
                Log.e("TESTANGLE", "Package Exam Data : " + ex.getMessage());
            }

            return null;
        }
    }

    /**
     * First-time sync for this package: it shows the spinner, downloads every exam, merges them
     * and then rebuilds the tabs. It returns null on every path, and onPostExecute rebuilds the
     * tabs even when the download failed.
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
                JSONObject root = new JSONObject(JsonUtils.getJSONString("https://restapi.eduportal.example/Packages/exams/" + MainConstant.Package_Id));
                setPackageExams(root);
            } catch (Exception ex) {
                Log.e("TESTANGLE", "Package Exam Data : " + ex.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);
            setupViewPager(viewPager);
        }
    }

    private class packageExam extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // Database read on a worker thread; the value decides between a full and an
            // incremental sync.
            return database.getKeyValue("PACKAGE_EXAM_" + MainConstant.Package_Id);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A missing row and the stored text "null" both count as never synced.
            if (result == null || result.equals("null")) {
                new initializePackageExam().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new updatePackageExam().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
            }
        }
    }

    private class checkCart extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Any cart row count above zero counts as in the cart.
            return database.checkCart(MainConstant.Package_Id) > 0;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            isInCart = result;

            if (isInCart)
                buyNow.setText(getString(R.string.go_to_cart));
            else
                buyNow.setText(getString(R.string.add_to_cart));

            // The listener is attached here, once the cart state is known, so the button's action
            // matches the label set just above.
            buyNow.setOnClickListener(view -> {
                if (isInCart) {
                    startActivity(new Intent(TestDetailsActivity.this, CheckoutActivity.class));
                } else {
                    // Set before the insert runs, so the label changes at once and a quick second
                    // tap opens checkout instead of starting another insert.
                    isInCart = true;
                    buyNow.setText(getString(R.string.go_to_cart));
                    new addToCart().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
    }

    private class addToCart extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Only the package ID is set on the new cart row.
            CartTable table = new CartTable();
            table.setPackageId(MainConstant.Package_Id);
            database.addToCart(table);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Shown after the insert returns, using the application context rather than this
            // activity.
            Toast toast = Toast.makeText(getApplicationContext(), "Package added to cart : GO TO CART", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        }
    }
}
