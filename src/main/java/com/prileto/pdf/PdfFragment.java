/*
 * Lists PDF subjects from the local database, filling it from a web service first when no sync
 * time is stored under the "PDF" key. onCreateView starts showPdfSubject, whose background step
 * either downloads the full list or reads the cached subjects, and whose UI step builds the
 * adapter or shows the error text. After cached data is shown, setPDFServer asks the server only
 * for changes since the stored time and merges them through setPDF. It does not rebuild the list,
 * so those changes appear only when the list is next built. Both tasks and setPDF share the
 * lastUpdate field and the database.
 */
package com.prileto.pdf;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.KeyValueTable;
import com.prileto.database.tables.PDFTable;
import com.prileto.main.activity.MainActivity;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.JsonUtils;
import com.prileto.util.myFunction;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PdfFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView txt_error;

    private MasterDatabase database;
    /**
     * Sync time as a string of whole seconds: read from the database by showPdfSubject,
     * overwritten by setPDF after a merge, and appended to the request URL by setPDFServer.
     */
    private String lastUpdate;
    /**
     * Kept only so onDestroyView can cancel it; the setPDFServer task is never stored, so nothing
     * cancels it.
     */
    private AsyncTask<Void, Void, String> showSubjectsTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progress_bar);
        txt_error = view.findViewById(R.id.txt_error);

        database = new MasterDatabase(getActivity());
        showSubjectsTask = new showPdfSubject().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Its result touches the fragment, which may be gone by then.
        showSubjectsTask.cancel(false);
    }


    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) requireActivity()).setToolbarTitle("Pdf Notes");
    }

    /**
     * Merges one server batch: rows flagged DELETED are removed by ID, and every other row becomes
     * a PDFTable passed to addPDF. Any JSON error stops the loop and keeps the rows already
     * written. It also skips the timestamp write, so the same range is requested again next time.
     */
    private void setPDF(JSONArray pdfs) {

        try {
            for (int i = 0; i < pdfs.length(); i++) {

                JSONObject object = pdfs.getJSONObject(i);
                if (object.getBoolean("DELETED")) {
                    database.deletePDF(object.getString("ID"));
                } else {
                    PDFTable pdf = new PDFTable();

                    pdf.setId(object.getString("ID"));
                    pdf.setTitle(object.getString("TITLE"));
                    pdf.setSubject(object.getString("SUBJECT"));
                    pdf.setImage(object.getString("IMAGE"));
                    // The server sends only a file name; the stored URL is the full download
                    // address built from it.
                    pdf.setUrl(("https://eduportal.example/file/free_pdf/" + object.getString("URL")));
                    pdf.setOrdering(object.getInt("ORDERING"));
                    pdf.setStatus(object.getBoolean("STATUS"));

                    database.addPDF(pdf);
                }
            }

            // Whole seconds, e.g. 5250 ms becomes "5"; setPDFServer later sends this value back as
            // the since-marker.
            lastUpdate = String.valueOf(System.currentTimeMillis() / 1000);
            KeyValueTable table = new KeyValueTable();
            // Whether a row exists under this fixed key decides between a full and an incremental
            // download.
            table.setId("PDF");
            table.setValue(lastUpdate);
            database.addKeyValue(table);

        } catch (Exception ex) {
            Log.e("TESTANGLE", "PDF Data : " + ex.getMessage());
        }
    }

    private class showPdfSubject extends AsyncTask<Void, Void, String> {
        /**
         * Filled in the background step and read in onPostExecute; stays null when the first
         * download fails.
         */
        List<String> pdfSubjects;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {

            lastUpdate = database.getKeyValue("PDF");

            // When myFunction.isNull accepts the stored value, no sync has completed, so the full
            // list is fetched before anything is shown.
            if (myFunction.isNull(lastUpdate)) {

                try {
                    String newData = JsonUtils.getJSONStringWithRetry("https://restapi.eduportal.example/Pdfs/get/");
                    JSONObject root = new JSONObject(newData);

                    setPDF(root.getJSONArray("PDF"));

                    pdfSubjects = database.getPdfSubject();
                    return "UPDATED";

                } catch (Exception ex) {
                    Log.e("TESTANGLE", "PDF Data : " + ex.getMessage());
                }
            } else {
                pdfSubjects = database.getPdfSubject();
                return "NOT_UPDATED";
            }

            // Reached only when the first download or parse throws; the null result hides the
            // progress bar and shows neither the list nor the error text.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);

            if (result != null) {

                // Cached data is going on screen now, so a delta sync starts in the background;
                // "UPDATED" skips it because the full list was just fetched.
                if (result.equals("NOT_UPDATED")) {
                    new setPDFServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                PdfAdapter adapter = new PdfAdapter(pdfSubjects);

                if (adapter.getItemCount() > 0) {
                    recyclerView.addItemDecoration(new ItemOffsetDecoration(requireContext(), R.dimen.testangle_3_dp));
                    recyclerView.setAdapter(adapter);

                    adapter.setOnItemClickListener(subject -> {
                        ((MainActivity) requireActivity()).openFragment(new PdfDetailsFragment(subject), false);
                    });

                } else {
                    recyclerView.setVisibility(View.GONE);
                    txt_error.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * Incremental sync: asks for changes since lastUpdate, appended raw as the last path segment
     * (e.g. ".../Pdfs/get/5"), and merges them without touching the UI.
     */
    private class setPDFServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                String newData = JsonUtils.getJSONStringWithRetry("https://restapi.eduportal.example/Pdfs/get/" + lastUpdate);
                JSONObject root = new JSONObject(newData);

                setPDF(root.getJSONArray("PDF"));

            } catch (Exception ex) {
                Log.e("TESTANGLE", "PDF Data : " + ex.getMessage());
            }

            return null;
        }
    }
}
