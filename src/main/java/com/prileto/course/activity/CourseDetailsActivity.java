/*
 * Shows one course package (name, price, image and description taken from static MainConstant
 * fields), lets the user share it or put it in the cart, and keeps a local copy of the package's
 * videos in step with the server. onCreate fills the header, builds the three tabs and starts two
 * background tasks in parallel: checkCart, which sets the buy button's label and action, and
 * packageVideo, which reads the last sync time from the key-value table. With a stored time,
 * getPackageVideoServer asks only for changes since then; without one, showPackageVideo does a
 * full fetch behind a progress bar and rebuilds the tabs afterwards. Both fetches hand the
 * response to setPackageVideos, which deletes or adds each video row and then saves the new sync
 * time.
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
import com.prileto.course.adaptor.CourseDetailsTabAdapter;
import com.prileto.course.fragment.CourseDetailsDemoVideoFragment;
import com.prileto.course.fragment.CourseDetailsOverviewFragment;
import com.prileto.course.fragment.CourseDetailsScheduleFragment;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.CartTable;
import com.prileto.database.tables.KeyValueTable;
import com.prileto.database.tables.PackageVideoTable;
import com.prileto.main.activity.CheckoutActivity;
import com.prileto.util.ApiConstant;
import com.prileto.util.JsonUtils;
import com.prileto.util.MainConstant;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseDetailsActivity extends AppCompatActivity {

    /**
     * The buy button gets its label and click action only when checkCart finishes; taps before
     * then have no listener and do nothing.
     */
    private Button buyNow;

    /**
     * Mirrors whether the package is in the cart: first set from the database by checkCart, then
     * set to true on the first tap before the insert has run.
     */
    private boolean isInCart = false;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressBar progressBar;

    /**
     * One database handle shared by every background task of this activity.
     */
    private MasterDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.myViewPager);
        progressBar = findViewById(R.id.progress_bar);
        database = new MasterDatabase(this);

        TextView share = findViewById(R.id.share);
        TextView textTitle = findViewById(R.id.title);
        TextView textPrice = findViewById(R.id.coursePrice);
        buyNow = findViewById(R.id.buyNow);
        ImageView imageView = findViewById(R.id.courseImage);

        Glide.with(this)
                .load(MainConstant.Package_Image)
                .placeholder(R.drawable.loading)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageView);

        // For a Package_Price of 499 this gives "INR 499/-".
        String price = "INR " + MainConstant.Package_Price + "/-";
        textPrice.setText(price);
        textTitle.setText(MainConstant.Package_Name);

        share.setOnClickListener(v -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            // The bitmap is stored through MediaStore so other apps get a content URI for it. The
            // title is the current millis, so each share gets its own entry.
            // When the media store cannot keep it (no path back), the text is shared alone.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, String.valueOf(System.currentTimeMillis()), null);
            if (path != null) shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            // Line breaks as <br>, which fromHtml below turns into new lines.
            String data = MainConstant.Package_Name + "<br><br>";
            data = data + MainConstant.Package_Description + "<br>";
            // Ending the link with the current millis makes each shared link differ even for the
            // same package.
            data = data + getString(R.string.package_share_link) + MainConstant.Package_Id + "/" + System.currentTimeMillis();
            shareIntent.putExtra(Intent.EXTRA_TEXT, HtmlCompat.fromHtml(data, HtmlCompat.FROM_HTML_MODE_LEGACY).toString());
            // The type follows the same null check as EXTRA_STREAM, so an image type is declared
            // only when an image is actually attached.
            shareIntent.setType(path != null ? "image/png" : "text/plain");
            startActivity(Intent.createChooser(shareIntent, "Share"));
        });

        // First build of the tabs from whatever is stored locally; showPackageVideo builds them
        // again after a full load.
        setupViewPager(viewPager);

        // The two tasks run side by side on the thread pool, so the cart check does not wait for
        // the video sync.
        new checkCart().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new packageVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Counts cart rows for the current package off the main thread; any count above zero means it
     * is already in the cart.
     */
    private class checkCart extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            return database.checkCart(MainConstant.Package_Id) > 0;
        }

        @Override
        protected void onPostExecute(Boolean inCart) {
            super.onPostExecute(inCart);
            isInCart = inCart;

            if (isInCart)
                buyNow.setText(getString(R.string.go_to_cart));
            else
                buyNow.setText(getString(R.string.add_to_cart));

            // The click action reads isInCart at tap time, not the value from this check, so the
            // flag set on the first tap changes what the next tap does.
            buyNow.setOnClickListener(v -> {
                if (isInCart) {
                    Intent intent = new Intent(CourseDetailsActivity.this, CheckoutActivity.class);
                    startActivity(intent);
                } else {
                    // Flag and label change before the insert is even queued, so a quick second
                    // tap opens checkout instead of inserting the package twice.
                    isInCart = true;
                    buyNow.setText(getString(R.string.go_to_cart));
                    new addToCart().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
    }

    /**
     * Inserts a cart row that carries only the package id, then shows the confirmation toast on
     * the main thread.
     */
    private class addToCart extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            CartTable cartCourses = new CartTable();
            cartCourses.setPackageId(MainConstant.Package_Id);
            database.addToCart(cartCourses);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            Toast toast = Toast.makeText(getApplicationContext(), "Package added to cart : GO TO CART", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        }
    }

    /**
     * Each call makes a new adapter with three new fragments and replaces the pager's adapter,
     * which is how the tabs are rebuilt after a full video load.
     */
    private void setupViewPager(ViewPager viewPager) {
        CourseDetailsTabAdapter adapter = new CourseDetailsTabAdapter(getSupportFragmentManager());
        adapter.addFragment(new CourseDetailsOverviewFragment(), getString(R.string.course_details_text_overview));
        adapter.addFragment(new CourseDetailsDemoVideoFragment(), getString(R.string.course_details_text_freeDemo));
        adapter.addFragment(new CourseDetailsScheduleFragment(), getString(R.string.course_details_text_schedule));

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Runs on a worker thread, called from the fetch tasks' doInBackground. Any missing key or
     * wrongly typed field throws, and the catch at the end skips the rest of the list and the
     * sync-time write, so the next visit asks again from the older time.
     */
    private void setPackageVideos(JSONObject packageVideoJsonObject, String started) {
        try {
            JSONArray jsonArray = packageVideoJsonObject.getJSONArray("VIDEOS");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // Rows flagged DELETED are removed by their ID; every other entry is built in full
                // and passed to addNewPackageVideo.
                if (jsonObject.getBoolean("DELETED")) {
                    database.deletePackageVideo(jsonObject.getString("ID"));
                } else {
                    PackageVideoTable packageVideo = new PackageVideoTable();
                    packageVideo.setId(jsonObject.getString("ID"));
                    packageVideo.setPackageId(MainConstant.Package_Id);
                    packageVideo.setVideoId(jsonObject.getString("VIDEO_ID"));
                    packageVideo.setAuthorId(jsonObject.getString("AUTHOR_ID"));
                    packageVideo.setSubject(jsonObject.getString("SUBJECT"));
                    packageVideo.setTitle(jsonObject.getString("TITLE"));
                    packageVideo.setType(jsonObject.getString("TYPE"));

                    // For YouTube the URL field holds the video id, used as is for playback and to
                    // build the thumbnail address; other types get the server video prefix.
                    if (jsonObject.getString("TYPE").equals("YouTube")) {
                        packageVideo.setUrl(jsonObject.getString("URL"));
                        packageVideo.setImage("https://img.youtube.com/vi/" + jsonObject.getString("URL") + "/mqdefault.jpg");
                    } else {
                        packageVideo.setUrl(ApiConstant.SERVER_VIDEO_URL + jsonObject.getString("URL"));
                        // A JSON null comes back from getString as the text "null", so that text
                        // is treated as no image and falls back to default.png.
                        if (jsonObject.getString("IMAGE") != null && !jsonObject.getString("IMAGE").equals("null"))
                            packageVideo.setImage(ApiConstant.SERVER_VIDEO_THUMB + jsonObject.getString("IMAGE"));
                        else
                            packageVideo.setImage(ApiConstant.SERVER_VIDEO_THUMB + "default.png");
                    }

                    // The PDF prefix is added whether or not the entry has a PDF.
                    packageVideo.setPdf(ApiConstant.SERVER_PDF_URL + jsonObject.getString("PDF"));
                    packageVideo.setShowComments(false);
                    packageVideo.setMyRating(jsonObject.getInt("MY_RATING"));
                    packageVideo.setWatch_time(jsonObject.getInt("WATCH_TIME"));
                    packageVideo.setStartDate(jsonObject.getString("START_DATE"));
                    packageVideo.setDemoVideo(jsonObject.getBoolean("IS_DEMO"));
                    packageVideo.setOrdering(jsonObject.getInt("ORDERING"));
                    packageVideo.setStatus(jsonObject.getBoolean("STATUS"));

                    database.addNewPackageVideo(packageVideo);
                }

            }

            // Remember the sync time (seconds) so later requests only fetch changes
            KeyValueTable keyValue = new KeyValueTable();
            // One key per package, for example "PACKAGE_VIDEO_42" for package 42; packageVideo
            // reads the same key.
            keyValue.setId("PACKAGE_VIDEO_" + MainConstant.Package_Id);
            // Stored in seconds, so 1234567890123 ms becomes "1234567890". Taken before the request:
            // a row changed while the answer was on its way is fetched again next time.
            keyValue.setValue(started);
            database.addKeyValue(keyValue);
        } catch (Exception e) {
            Log.e("TESTANGLE", "Package Video Data : setPackageVideos : " + e.getMessage());
        }
    }

    /**
     * Reads the stored sync time for the current package; a null result or the text "null" means
     * the package has never been synced.
     */
    private class packageVideo extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return database.getKeyValue("PACKAGE_VIDEO_" + MainConstant.Package_Id);
        }

        @Override
        protected void onPostExecute(String packageVideoLastUpdate) {
            super.onPostExecute(packageVideoLastUpdate);

            // Synced before: fetch changes in the background; otherwise do a full load with progress
            if (packageVideoLastUpdate != null && !packageVideoLastUpdate.equals("null")) {
                // The stored seconds value goes to the server as the last path segment of the
                // request.
                new getPackageVideoServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packageVideoLastUpdate);
            } else {
                new showPackageVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Delta fetch with no onPostExecute: the changes go into the database, but the tabs are not
     * rebuilt.
     */
    private class getPackageVideoServer extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... lastUpdate) {
            try {
                String started = String.valueOf(System.currentTimeMillis() / 1000L);
                // On a network or parse error the exception is only logged and no new sync time is
                // written, so the same delta is asked for next time.
                String response = JsonUtils.getJSONString("https://restapi.learnhub.example/Packages/videos/" + MainConstant.Package_Id + "/" + lastUpdate[0]);
                setPackageVideos(new JSONObject(response), started);
            } catch (Exception e) {
                Log.e("TESTANGLE", "Package Video Data : getPackageVideoServer : " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Full load used when no sync time exists; onPreExecute shows the progress bar on the main
     * thread before the request starts.
     */
    private class showPackageVideo extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                String started = String.valueOf(System.currentTimeMillis() / 1000L);
                // No time segment, so the server is asked for every video of the package.
                String response = JsonUtils.getJSONString("https://restapi.learnhub.example/Packages/videos/" + MainConstant.Package_Id);
                setPackageVideos(new JSONObject(response), started);
            } catch (Exception e) {
                Log.e("TESTANGLE", "Package Video Data : packageVideo : " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // doInBackground catches its own errors and always returns null, so the bar is hidden
            // and the tabs rebuilt even after a failed fetch.
            progressBar.setVisibility(View.GONE);
            setupViewPager(viewPager);
        }
    }
}
