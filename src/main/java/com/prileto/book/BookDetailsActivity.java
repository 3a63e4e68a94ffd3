/*
 * Shows one package from MainConstant's static fields: its image, name and price, a share action,
 * a cart button and two tabs. onCreate starts two background tasks side by side. checkCart counts
 * cart rows for the package, then wires the button either to open CheckoutActivity or to add the
 * package through addToCart. packageBook reads a stored seconds value for the package's books.
 * With none, it fetches the full book list and builds the tabs afterwards; otherwise it builds the
 * tabs at once and fetches with that value appended. Both fetch paths store each book through
 * setPackageBooks, which also writes a new seconds value.
 */
package com.prileto.book;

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
import com.prileto.database.tables.PackageBookTable;
import com.prileto.main.activity.CheckoutActivity;
import com.prileto.util.JsonUtils;
import com.prileto.util.MainConstant;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookDetailsActivity extends AppCompatActivity {

    private Button buyNow;
    /**
     * Holds the cart state on the main thread. It is set from checkCart's result and set to true
     * on the first add, so later taps open checkout instead of adding again.
     */
    private boolean isInCart = false;
    private MasterDatabase database;
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_details);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.myViewPager);
        progressBar = findViewById(R.id.progress_bar);
        database = new MasterDatabase(this);
        TextView share = findViewById(R.id.share);
        TextView title = findViewById(R.id.title);
        TextView packagePrice = findViewById(R.id.packagePrice);
        buyNow = findViewById(R.id.buyNow);
        ImageView packageImage = findViewById(R.id.packageImage);
        Glide.with(this)
                .load(MainConstant.Package_Image)
                .placeholder(R.drawable.loading)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(packageImage);
        packagePrice.setText("INR " + MainConstant.Package_Price + "/-");
        title.setText(MainConstant.Package_Name);
        share.setOnClickListener(v -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Bitmap bitmap = ((BitmapDrawable) packageImage.getDrawable()).getBitmap();
            // The text goes alone when the media store takes no image.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, String.valueOf(System.currentTimeMillis()), null);
            if (path != null) shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            // Line breaks as <br>, which fromHtml below turns into new lines.
            String shareText = MainConstant.Package_Name + "<br><br>";
            shareText = shareText + MainConstant.Package_Description + "<br>";
            // The link is the share link string, then the package id, then the current millis; for
            // example, id 12 gives the link followed by "12/" and the millis. fromHtml then
            // toString gives plain text with each <br> as a line break.
            shareIntent.putExtra(Intent.EXTRA_TEXT, HtmlCompat.fromHtml(shareText + getString(R.string.package_share_link) + MainConstant.Package_Id + "/" + System.currentTimeMillis(), 0).toString());
            // The type matches what was attached: image/png only when an image stream was put in.
            shareIntent.setType(path != null ? "image/png" : "text/plain");
            startActivity(Intent.createChooser(shareIntent, "Share"));
        });
        // Both tasks run on the thread pool executor, so their finishing order is not fixed; each
        // one updates different views.
        new checkCart().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new packageBook().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the overview and free demo tabs and links the tab strip to the pager. Each path out
     * of packageBook calls it once.
     */
    private void setupViewPager(ViewPager viewPager) {
        BookDetailsTabAdapter adapter = new BookDetailsTabAdapter(getSupportFragmentManager());
        adapter.addFragment(new BookDetailsOverviewFragment(), getString(R.string.course_details_text_overview));
        adapter.addFragment(new BookDetailsDemoFragment(), getString(R.string.course_details_text_freeDemo));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Turns the BOOKS array into PackageBookTable rows for the current package, prefixing each PDF
     * name with the file base path, and hands each row to addNewPackageBook. After the loop it
     * stores the current time under PACKAGE_BOOK_ plus the id, the key packageBook reads. Any
     * parse or database error ends the method: rows added before it stay, and the time is not
     * written.
     */
    private void setPackageBooks(JSONObject jsonObject) {
        try {
            JSONArray booksArray = jsonObject.getJSONArray("BOOKS");
            for (int j = 0; j < booksArray.length(); j++) {
                JSONObject book = booksArray.getJSONObject(j);
                PackageBookTable table = new PackageBookTable();
                table.setId(book.getString("ID"));
                table.setPackageId(MainConstant.Package_Id);
                table.setBookId(book.getString("BOOK_ID"));
                table.setTitle(book.getString("NAME"));
                table.setPdf("https://app.example/file/book/" + book.getString("PDF"));
                table.setOrdering(book.getInt("ORDERING"));
                table.setStatus(book.getBoolean("STATUS"));
                database.addNewPackageBook(table);
            }
            KeyValueTable table = new KeyValueTable();
            table.setId("PACKAGE_BOOK_" + MainConstant.Package_Id);
            // Whole seconds, not milliseconds; for example, 5,432 ms stores "5".
            table.setValue(String.valueOf(System.currentTimeMillis() / 1000));
            database.addKeyValue(table);
        } catch (Exception e) {
            Log.e("TESTANGLE", e.getMessage());
        }
    }

    /**
     * Sets the button's role from the database: a count above zero for this package id means it is
     * already in the cart.
     */
    private class checkCart extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return database.checkCart(MainConstant.Package_Id) > 0;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            isInCart = result;
            if (isInCart) {
                buyNow.setText(getString(R.string.go_to_cart));
            } else {
                buyNow.setText(getString(R.string.add_to_cart));
            }
            // The listener is attached only after the query returns, so until then a tap on the
            // button does nothing.
            buyNow.setOnClickListener(v -> {
                if (isInCart) {
                    BookDetailsActivity.this.startActivity(new Intent(BookDetailsActivity.this, CheckoutActivity.class));
                } else {
                    // The flag and label change before the insert runs, so a quick second tap goes
                    // to checkout rather than starting another insert.
                    isInCart = true;
                    buyNow.setText(getString(R.string.go_to_cart));
                    new addToCart().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
    }

    /**
     * Inserts one cart row that carries only the package id, then shows a short toast at the
     * bottom of the screen.
     */
    private class addToCart extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            CartTable cartTable = new CartTable();
            cartTable.setPackageId(MainConstant.Package_Id);
            database.addToCart(cartTable);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Toast toast = Toast.makeText(getApplicationContext(), "Package added to cart : GO TO CART", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        }
    }

    /**
     * Reads the stored seconds value for this package's books. Null or the text "null" both count
     * as no value, which sends it to the full fetch.
     */
    private class packageBook extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return database.getKeyValue("PACKAGE_BOOK_" + MainConstant.Package_Id);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null || result.equals("null")) {
                new getPackageBookServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // The tabs are built before the refresh so the stored books can show at once.
                // showPackageBook has no onPostExecute, so the tabs are not rebuilt after it
                // writes.
                setupViewPager(viewPager);
                new showPackageBook().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
            }
        }
    }

    /**
     * Shows the progress bar, downloads and stores the full book list, then hides the bar and
     * builds the tabs. Errors are caught inside doInBackground, so onPostExecute runs whether or
     * not the download or parse worked.
     */
    private class getPackageBookServer extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String jsonString = JsonUtils.getJSONString("https://restapi.app.example/Packages/books/" + MainConstant.Package_Id);
                JSONObject jsonObject = new JSONObject(jsonString);
                setPackageBooks(jsonObject);
            } catch (Exception ignore) {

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

    private class showPackageBook extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            try {
                // The stored seconds value becomes the last path segment; for example, package 12
                // with value 500 requests the books path ending in 12/500.
                String jsonString = JsonUtils.getJSONString("https://restapi.app.example/Packages/books/" + MainConstant.Package_Id + "/" + strings[0]);
                JSONObject jsonObject = new JSONObject(jsonString);
                setPackageBooks(jsonObject);
            } catch (Exception ignore) {

            }
            return null;
        }
    }
}
