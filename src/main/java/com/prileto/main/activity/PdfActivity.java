/*
 * Downloads a PDF from a fixed URL on a background task and renders it in a PDFView. Before the
 * task runs, a progress dialog is shown. The task opens an HTTPS connection and keeps the stream
 * only for an OK response. onPostExecute then either passes the stream to showPDF or dismisses the
 * dialog and warns. loadComplete dismisses the dialog once the document loads, and onPageError
 * shows a warning.
 */
package com.prileto.main.activity;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.prileto.R;
import com.prileto.util.CustomAlert;
import com.prileto.util.MainConstant;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class PdfActivity extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {

    private PDFView pdfView;
    private CustomAlert customAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        customAlert = new CustomAlert();
        pdfView = findViewById(R.id.pdfView);
        // Runs on the shared thread pool instead of the default serial executor, so it does not
        // wait behind other AsyncTasks.
        new getPDFStream().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showPDF(InputStream inputStream) {
        // Opens on the first page, renders annotations, adds a scroll handle and spacing of 10
        // between pages, and fits each page to both width and height. This activity receives the
        // load, page-change and page-error callbacks.
        pdfView.fromStream(inputStream)
                .defaultPage(0)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10)
                .onPageError(this)
                .pageFitPolicy(FitPolicy.BOTH)
                .load();
    }

    @Override
    public void loadComplete(int nbPages) {
        customAlert.dialog.dismiss();
    }

    @Override
    public void onPageError(int page, Throwable t) {
        customAlert.warning(this, "Something Went Wrong");
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    private class getPDFStream extends AsyncTask<Void, Void, InputStream> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customAlert.progress(PdfActivity.this, "", "Hang On...");
        }

        @Override
        protected InputStream doInBackground(Void... voids) {
            // Stays null for any non-OK response or IOException, which onPostExecute treats as
            // failure.
            InputStream in = null;
            try {
                HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(MainConstant.PDF_URL).openConnection();
                if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    in = new BufferedInputStream(urlConnection.getInputStream());
                }
            } catch (IOException ignore) {
            }
            return in;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            if (inputStream != null) {
                showPDF(inputStream);
            } else {
                customAlert.dialog.dismiss();
                customAlert.warning(PdfActivity.this, "Something Went Wrong");
            }
        }
    }
}
