/*
 * Shows the PDFs stored for one subject and lets the user open or download each one. onCreateView
 * reads the subject from the arguments and starts showPDF, which queries the database off the main
 * thread and installs a PdfDetailsAdapter when rows exist. A row tap hands the URL to PdfActivity
 * through MainConstant.PDF_URL. A download tap goes through downloadPdf: on Android 10 and later
 * it streams the file with OkHttp into MediaStore Downloads, with a progress dialog and a
 * completion notification; on older versions it queues the file with DownloadManager. Both tasks
 * are cancelled in onDestroyView.
 */
package com.prileto.pdf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.PDFTable;
import com.prileto.main.activity.MainActivity;
import com.prileto.main.activity.PdfActivity;
import com.prileto.util.CustomAlert;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.MainConstant;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PdfDetailsFragment extends Fragment {

    private String subject;
    private RecyclerView recyclerView;
    private MasterDatabase database;
    private CustomAlert customAlert;
    /**
     * Kept so onDestroyView can cancel it; downloadTask stays null until a download on Android 10
     * or later starts.
     */
    private AsyncTask<Void, Void, List<PDFTable>> showPdfTask;
    private AsyncTask<String, String, Boolean> downloadTask;

    /**
     * The framework uses the empty constructor to recreate the fragment; the subject then comes
     * back from the saved arguments.
     */
    public PdfDetailsFragment() {
    }

    public PdfDetailsFragment(String subject) {
        // Kept in the arguments, so the fragment recreated after a rotation shows the same subject.
        Bundle args = new Bundle();
        args.putString("Subject", subject);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_details, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        subject = getArguments().getString("Subject");

        database = new MasterDatabase(getActivity());
        customAlert = new CustomAlert();

        // THREAD_POOL_EXECUTOR lets the query run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        showPdfTask = new showPDF().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Their results touch the fragment, which may be gone by then.
        showPdfTask.cancel(false);
        // cancel(false) lets a running doInBackground finish but replaces onPostExecute with
        // onCancelled, so no result reaches the views.
        if (downloadTask != null) {
            downloadTask.cancel(false);
        }
    }

    private void downloadPdf(String url,String title){
        // MediaStore.Downloads and RELATIVE_PATH exist only from Android 10 (Q), so earlier
        // versions use DownloadManager instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // execute() uses the serial executor, so several downloads run one after another; only
            // the latest task is kept for cancellation.
            downloadTask = new DownloadPDFNew().execute(url, title);
        } else {
            DownloadPDFOld(url,title);
        }
    }

    private void DownloadPDFOld(String url,String title){
        // Uri of the PDF file (remote URL)
        Uri pdfUri = Uri.parse(url);

        // Create a download request
        DownloadManager.Request request = new DownloadManager.Request(pdfUri);
        // Spaces become underscores, e.g. "Unit 1 Notes" is saved as Unit_1_Notes.pdf in the
        // public Downloads folder.
        String fileName = title.replace(" ", "_");
        request.setTitle(fileName);
        request.allowScanningByMediaScanner();
        // The system shows its own notification through completion, so this path does not call
        // showNotification.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName+".pdf");
        request.setMimeType("application/pdf");

        // Start the download
        DownloadManager downloadManager = (DownloadManager) requireActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }
    private class DownloadPDFNew extends AsyncTask<String, String, Boolean> {
        /**
         * Set during doInBackground and read in onPostExecute only when the download succeeded.
         */
        private Uri downloadedFileUri = null;
        private String downloadedFileTitle = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opens the dialog whose text onProgressUpdate rewrites and onPostExecute dismisses.
            customAlert.progress(getActivity(), "", "Loading...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String fileUrl = params[0];
            String fileName = params[1].replace(" ", "_")+".pdf";
            downloadedFileTitle = params[1];

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(fileUrl).build();

            try {
                Response response = client.newCall(request).execute();
                // An HTTP status outside 200–299 ends the task with false before any Downloads
                // entry is created.
                if (!response.isSuccessful()) {
                    return false;
                }

                ResponseBody body = response.body();
                if (body == null) {
                    return false;
                }

                InputStream inputStream = body.byteStream();
                ContentResolver resolver = requireActivity().getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
                values.put(MediaStore.Downloads.MIME_TYPE, "application/pdf");
                values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

                // Creates the Downloads entry that the bytes are written into; a null Uri or a
                // null stream yields false.
                Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                downloadedFileUri = uri;

                if (uri == null) {
                    return false;
                }

                OutputStream outputStream = resolver.openOutputStream(uri);
                if (outputStream == null) {
                    return false;
                }

                byte[] buffer = new byte[4096];
                int bytesRead;
                // Progress is bytes written times 100 divided by the reported length, computed in
                // long so large files do not overflow int; e.g. 2,048 of 8,192 bytes gives 25.
                long fileSize = body.contentLength();
                long totalBytesRead = 0;

                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    totalBytesRead += bytesRead;
                    publishProgress(String.valueOf((int) ((totalBytesRead * 100) / fileSize)));
                }

                outputStream.flush();
                outputStream.close();
                inputStream.close();
                return true;

            } catch (IOException e) {
                // Network or write errors are logged and reported as a failure.
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread with the percentage published from doInBackground.
            customAlert.dialog.setContentText("Downloading... " + values[0] + "%");
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The dialog is dismissed on both outcomes before the result is shown.
            customAlert.dialog.dismiss();
            if (success) {
                Toast.makeText(getActivity(), "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                showNotification(downloadedFileUri,downloadedFileTitle);
            } else {
                Toast.makeText(getActivity(), "Please Try Again...", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Builds a tap-to-open notification for the saved file on the PDF_DOWNLOAD channel; read
     * permission on the content Uri is granted to the viewing app.
     */
    private void showNotification(Uri uri, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(requireContext(), 0, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(requireContext(), "PDF_DOWNLOAD").setSmallIcon(R.drawable.ic_download).setContentTitle(title).setContentIntent(pendingIntent).setAutoCancel(true);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(requireContext());
        // Without POST_NOTIFICATIONS granted nothing is posted, and the toast is the only
        // feedback.
        if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.POST_NOTIFICATIONS)!= PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Fixed id 1, so each new download's notification replaces the previous one.
        notificationManager.notify(1, builder.build());
    }

    @Override
    public void onResume() {
        // Assumes the host is MainActivity; the cast fails in any other activity.
        super.onResume();
        ((MainActivity)requireActivity()).setToolbarTitle(subject);
    }

    private class showPDF extends AsyncTask<Void, Void, List<PDFTable>>{
        @Override
        protected List<PDFTable> doInBackground(Void... voids) {
            // Runs on a pool thread; subject was read in onCreateView before the task started.
            return database.getPdfBySubject(subject);
        }

        @Override
        protected void onPostExecute(List<PDFTable> pdfTables) {
            super.onPostExecute(pdfTables);
            PdfDetailsAdapter adapter = new PdfDetailsAdapter(pdfTables);
            // With no rows the list is left without an adapter, so nothing is shown.
            if (adapter.getItemCount()>0){
                // The offset decoration is added only here, and showPDF runs once per
                // onCreateView, so each new view gets a single decoration.
                recyclerView.addItemDecoration(new ItemOffsetDecoration(requireContext(), R.dimen.testangle_3_dp));
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new PdfDetailsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(String url) {
                        // The URL is handed over through the static MainConstant.PDF_URL, set just
                        // before PdfActivity starts, not as an intent extra.
                        MainConstant.PDF_URL =url;
                        Intent intent = new Intent(getActivity(), PdfActivity.class);
                        startActivity(intent);
                    }
                    @Override
                    public void onDownloadClick(String title, String url) {
                        downloadPdf(url,title);
                    }
                });
            }
        }
    }
}
