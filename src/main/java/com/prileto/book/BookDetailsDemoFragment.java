/*
 * Lists the current package's demo books, read from the local database on a background task, and
 * lets the user either open one in the PDF viewer or save its PDF to the public Downloads folder.
 * onCreateView starts the query, and its result builds the adapter. The adapter's click callbacks
 * either pass the PDF address to PdfActivity through the shared MainConstant.PDF_URL field or
 * start a download task. That task shows a progress dialog held by customAlert, relabels it with a
 * percentage as bytes arrive, then replaces it with a success alert or shows a toast with the
 * failure message.
 */
package com.prileto.book;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.PackageBookTable;
import com.prileto.main.activity.PdfActivity;
import com.prileto.util.CustomAlert;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.MainConstant;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class BookDetailsDemoFragment extends Fragment {

    private TextView txt_error;
    private RecyclerView recyclerView;
    private CustomAlert customAlert;
    private MasterDatabase database;
    /**
     * Kept so onDestroyView can cancel the listing query.
     */
    private AsyncTask<Void, Void, List<PackageBookTable>> demoBooksTask;
    /**
     * Stays null until the first download tap, which is why onDestroyView checks it before
     * cancelling; each new download overwrites it.
     */
    private AsyncTask<PackageBookTable, String, String> downloadTask;

    public BookDetailsDemoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_details_demo, container, false);

        database = new MasterDatabase(getActivity());
        customAlert = new CustomAlert();
        txt_error = rootView.findViewById(R.id.txt_error);
        recyclerView = rootView.findViewById(R.id.rv_demo_book);

        // The thread-pool executor lets this query run alongside other tasks instead of queueing
        // behind them on the default serial executor.
        demoBooksTask = new showDemoBooks().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Their results touch the fragment, which may be gone by then.
        demoBooksTask.cancel(false);
        if (downloadTask != null) {
            downloadTask.cancel(false);
        }
    }

    private class showDemoBooks extends AsyncTask<Void, Void, List<PackageBookTable>> {
        @Override
        protected List<PackageBookTable> doInBackground(Void... voids) {
            // The package id comes from shared static state, so the list follows whichever package
            // is current when the task runs.
            return database.getDemoBooks(MainConstant.Package_Id);
        }

        @Override
        protected void onPostExecute(final List<PackageBookTable> packageBookTables) {
            super.onPostExecute(packageBookTables);
            BookDetailsDemoAdapter adapter = new BookDetailsDemoAdapter(packageBookTables);

            // Only a non-empty result shows the list; otherwise the error text is revealed and the
            // list stays hidden.
            if (adapter.getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                // The query runs once per onCreateView, so each fresh view gets this spacing
                // decoration only once.
                recyclerView.addItemDecoration(new ItemOffsetDecoration(requireActivity() , R.dimen.testangle_1_dp));
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new BookDetailsDemoAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The intent carries no extras; the address reaches the viewer only
                        // through this static field, so it must be set before startActivity.
                        MainConstant.PDF_URL = packageBookTables.get(position).getPdf();
                        Intent intent = new Intent(getActivity(), PdfActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onDownloadClick(int position) {
                        // From API 29 (Q) on, the download starts without asking for
                        // WRITE_EXTERNAL_STORAGE; on older releases the permission is checked
                        // first.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            downloadTask = new downloadFile().execute(packageBookTables.get(position));
                        } else {
                            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                // Nothing here resumes the download after the permission is
                                // granted, so it starts only when the user taps again; 121 is the
                                // request code.
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
                            } else {
                                downloadTask = new downloadFile().execute(packageBookTables.get(position));
                            }
                        }
                    }
                });
            } else
                txt_error.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves one book's PDF and returns either "Success" or the exception message ("null" for an
     * exception without one), which onPostExecute shows as a toast.
     */
    private class downloadFile extends AsyncTask<PackageBookTable, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opens the progress dialog that onProgressUpdate relabels and onPostExecute
            // dismisses.
            customAlert.progress(getActivity(), "Loading...");
        }

        @Override
        protected String doInBackground(PackageBookTable... params) {
            try {
                PackageBookTable note = params[0];
                // Characters other than word characters and whitespace become underscores, and the
                // time in seconds is appended, so "GK: Part-1" becomes "GK_ Part_1 --
                // <seconds>.pdf" and repeat downloads in different seconds get distinct names.
                String fileName = note.getTitle().replaceAll("[^\\w\\s]", "_") + " -- " + System.currentTimeMillis() / 1000 + ".pdf";
                File pdfFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File file = new File(pdfFolder, fileName);

                URL url = new URL(note.getPdf());
                // An address that does not open as HTTPS makes this cast throw; the catch below
                // turns that into the returned message.
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                // The size from the response header is used only to compute the percentage.
                int contentLength = connection.getContentLength();
                // Reads in chunks of up to 1 MiB.
                byte[] buffer = new byte[1024 * 1024];
                int bytesRead;
                long totalBytesRead = 0;
                FileOutputStream outputStream = new FileOutputStream(file);

                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    totalBytesRead += bytesRead;
                    // The product is computed in long before the int cast, so large files do not
                    // overflow; 524288 of 2097152 bytes gives 52428800 / 2097152 = 25.
                    publishProgress(String.valueOf((int) (totalBytesRead * 100 / contentLength)));
                }

                outputStream.close();
                return "Success";
            } catch (Exception e) {
                return String.valueOf(e.getMessage());
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the percentage string published by doInBackground.
            customAlert.dialog.setContentText("Downloading... " + values[0] + "%");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            customAlert.dialog.dismiss();
            // Any result other than the exact literal returned on success is treated as an error
            // message.
            if (s.equals("Success")) {
                customAlert.success(getContext(), "Downloaded Successfully");
                customAlert.dialog.setConfirmText("View");
                customAlert.dialog.setCancelable(true);
                // The "View" button opens the system's list of downloads rather than the saved
                // file itself.
                customAlert.dialog.setConfirmClickListener(sweetAlertDialog -> startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)));
            } else {
                Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
