package com.prileto.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.prileto.R;
import com.prileto.book.BookDetailsActivity;
import com.prileto.book.BookFragment;
import com.prileto.course.activity.CourseDetailsActivity;
import com.prileto.course.activity.CourseSubjectsActivity;
import com.prileto.course.fragment.CourseFragment;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.BannerTable;
import com.prileto.database.tables.KeyValueTable;
import com.prileto.database.tables.PackageTable;
import com.prileto.download.fragment.DownloadFragment;
import com.prileto.feed.FeedFragment;
import com.prileto.home.HomeFragment;
import com.prileto.main.TransactionHistoryFragment;
import com.prileto.test.activity.TestDetailsActivity;
import com.prileto.test.activity.TestExamsActivity;
import com.prileto.test.fragment.TestFragment;
import com.prileto.util.ApiConstant;
import com.prileto.util.JsonUtils;
import com.prileto.util.MainConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The main screen: a toolbar, the page container and the navigation drawer with a menu item for
 * each top-level page. Pages set the toolbar title themselves when they resume.
 * <p>
 * On start it syncs the catalogue (packages and banners, which every list of the app reads from
 * the database), then shows the page named by the extra MENU ("HOME", "TRANSACTION") and opens the
 * package of the extra PACKAGE_ID (a shared link) if there is one.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;
    private DrawerLayout drawer;
    private ProgressBar progressBar;
    private MasterDatabase database;
    /** Set when the catalogue sync ends while the state is saved; the page is shown on resume. */
    private boolean pageWaiting;
    private PackageTable linkedPackage;

    private interface RowReader {
        void read(JSONObject row) throws JSONException;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0, 0);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        progressBar = findViewById(R.id.progress_bar);
        database = new MasterDatabase(this);
        // After a re-creation the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            syncCatalogue();
        }
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * Shows a page in the container. The pages pass false and come back with Back, so false keeps
     * the page before it on the back stack; true replaces the whole stack (a top-level page).
     */
    public void openFragment(Fragment fragment, boolean root) {
        if (root) {
            // Not the immediate pop: with reordering allowed, the pop and the replace run as one
            // step, so the page under a "View All" page is never shown (and its loads never started).
            getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.fragment_container, fragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.fragment_container, fragment)
                    .addToBackStack(null).commit();
        }
    }

    // Catalogue sync: Packages/get/ and Banners/get/, in full the first time, then only what
    // changed since the last sync (epoch seconds); rows marked DELETED are removed.
    private void syncCatalogue() {
        progressBar.setVisibility(View.VISIBLE);
        String packageId = getIntent().getStringExtra("PACKAGE_ID");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            sync(ApiConstant.PACKAGE_DATA_URL, "PACKAGE_LAST_UPDATE", "PACKAGES", this::setPackage);
            sync(ApiConstant.BANNER_DATA_URL, "BANNER_LAST_UPDATE", "BANNERS", this::setBanner);
            PackageTable linked = packageId == null ? null : database.getPackage(packageId);
            handler.post(() -> catalogueReady(linked));
        });
        executor.shutdown();
    }

    private void sync(String url, String key, String list, RowReader reader) {
        try {
            String lastUpdate = database.getKeyValue(key);
            // Taken before the request, so a change made while the rows are stored is fetched
            // again next time rather than missed.
            String started = String.valueOf(System.currentTimeMillis() / 1000L);
            boolean full = lastUpdate == null || lastUpdate.equals("null");
            JSONArray rows = new JSONObject(JsonUtils.getJSONString(full ? url : url + lastUpdate)).getJSONArray(list);
            for (int i = 0; i < rows.length(); i++) {
                reader.read(rows.getJSONObject(i));
            }
            // Written only when every row was stored, so a failed sync is asked for again.
            KeyValueTable table = new KeyValueTable();
            table.setId(key);
            table.setValue(started);
            database.addKeyValue(table);
        } catch (Exception e) {
            Log.e(ApiConstant.TAG, list + " : " + e.getMessage());
        }
    }

    private void setPackage(JSONObject row) throws JSONException {
        if (row.getBoolean("DELETED")) {
            database.deletePackage(row.getString("ID"));
            return;
        }
        PackageTable table = new PackageTable();
        table.setId(row.getString("ID"));
        table.setType(row.getString("TYPE"));
        table.setName(row.getString("NAME"));
        table.setImage(ApiConstant.PACKAGE_IMAGE_URL + row.getString("IMAGE"));
        table.setPrice(row.getInt("PRICE"));
        table.setTags(row.getString("TAGS"));
        table.setDescription(row.getString("DESCRIPTION"));
        table.setVideos(row.getInt("VIDEOS"));
        table.setExams(row.getInt("EXAMS"));
        table.setBooks(row.getInt("BOOKS"));
        table.setValidity(row.getString("VALIDITY"));
        table.setPurchased(row.getBoolean("PURCHASED"));
        table.setOrdering(row.getInt("ORDERING"));
        table.setStatus(row.getBoolean("STATUS"));
        if (database.getPackage(table.getId()) == null) {
            database.addNewPackage(table);
        } else {
            database.updatePackage(table);
        }
    }

    private void setBanner(JSONObject row) throws JSONException {
        // A changed banner is stored anew.
        database.deleteBanner(row.getString("ID"));
        if (!row.getBoolean("DELETED")) {
            BannerTable table = new BannerTable();
            table.setId(row.getString("ID"));
            table.setPackageId(row.getString("PACKAGE_ID"));
            table.setPage(row.getString("PAGE"));
            table.setImage(ApiConstant.BANNER_IMAGE_URL + row.getString("IMAGE"));
            table.setOrdering(row.getInt("ORDERING"));
            table.setStatus(row.getBoolean("STATUS"));
            database.addBanner(table);
        }
    }

    private void catalogueReady(PackageTable linked) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        linkedPackage = linked;
        if (getSupportFragmentManager().isStateSaved()) {
            pageWaiting = true;
        } else {
            showPage();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (pageWaiting) {
            pageWaiting = false;
            showPage();
        }
    }

    private void showPage() {
        if ("TRANSACTION".equals(getIntent().getStringExtra("MENU"))) {
            openFragment(new TransactionHistoryFragment(), true);
            ((NavigationView) findViewById(R.id.nav_view)).setCheckedItem(R.id.nav_transactions);
        } else {
            openHome();
        }
        if (linkedPackage != null) {
            viewPackage(linkedPackage);
        }
    }

    private void openHome() {
        openFragment(new HomeFragment(), true);
        ((NavigationView) findViewById(R.id.nav_view)).setCheckedItem(R.id.nav_home);
    }

    /**
     * Opens a package the way the home lists do (HomeMainFragment.viewPackage): books to their
     * details, purchased packages to their contents, others to their details.
     */
    private void viewPackage(PackageTable packageTable) {

        MainConstant.setPackageData(packageTable);

        Intent intent = packageTable.getType().equals("BOOK") ? new Intent(this, BookDetailsActivity.class) : packageTable.isPurchased() ? packageTable.getType().equals("EXAM") ? new Intent(this, TestExamsActivity.class) : new Intent(this, CourseSubjectsActivity.class) : packageTable.getType().equals("EXAM") ? new Intent(this, TestDetailsActivity.class) : new Intent(this, CourseDetailsActivity.class);

        startActivity(intent);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        // One line per top-level page: openFragment(page, true).
        if (item.getItemId() == R.id.nav_home) openFragment(new HomeFragment(), true);
        if (item.getItemId() == R.id.nav_course) openFragment(new CourseFragment(), true);
        if (item.getItemId() == R.id.nav_test) openFragment(new TestFragment(), true);
        if (item.getItemId() == R.id.nav_doubts) openFragment(new FeedFragment(), true);
        if (item.getItemId() == R.id.nav_download) openFragment(new DownloadFragment(), true);
        if (item.getItemId() == R.id.nav_book_store) openFragment(new BookFragment(), true);
        if (item.getItemId() == R.id.nav_transactions) openFragment(new TransactionHistoryFragment(), true);
        if (item.getItemId() == R.id.nav_help) {
            startActivity(new Intent(this, HelpActivity.class));
            // An activity, not a page: the page on screen stays checked.
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0
                && getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null
                && !(getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment)) {
            // Back from another top-level page returns to Home; Back on Home leaves the app.
            openHome();
        } else {
            super.onBackPressed();
        }
    }
}
