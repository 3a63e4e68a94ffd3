/*
 * Sends HTTPS requests to the app's JSON endpoints and reports whether any network is connected.
 * GET requests are tried up to three times and throw on failure, while POST turns any failure into
 * a returned message string. Both attach the shared session cookie from ApiConstant when a session
 * id is set, read the whole body into a byte buffer, and disconnect in a finally block.
 */
package com.prileto.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

public class JsonUtils {

    /**
     * Trace: attempt 1 fails with retry at 0, so there is no pause and retry becomes 1. Attempts 2
     * and 3 each fail with retry above 0, so each sleeps one second, leaving retry at 3 and ending
     * the loop.
     */
    public static String getJSONStringWithRetry(final String urlString) throws Exception {
        boolean check = true;
        int retry = 0;

        // Assigned only on success, so after three failures the thrown exception carries this
        // fixed text and the causes are lost.
        String result = "Sorry, we are unable to process your request. Please try again later.";

        while (retry < 3 && check) {
            try {
                result = getJSONString(urlString);
                check = false;              // Request succeeded, stop retrying
            } catch (Exception e) {
                if (retry++ > 0)
                    Thread.sleep(1000);
            }
        }

        if (check)
            throw new Exception(result);
        else
            return result;
    }

    public static String getJSONString(final String urlString) throws Exception {
        HttpsURLConnection urlConnection = null;

        try {
            // The cast fails for a plain http URL; that ClassCastException is caught below and
            // rethrown like any other error.
            urlConnection = (HttpsURLConnection) (new URL(urlString).openConnection());
            if (ApiConstant.SESSION_ID != null && !ApiConstant.SESSION_ID.equals("NULL")) {
                urlConnection.setRequestProperty("Cookie", ApiConstant.SESSION_COOKIE + '=' + ApiConstant.SESSION_ID);
            }

            // For HTTP error statuses this throws, so only successful bodies are returned.
            InputStream inputStream = urlConnection.getInputStream();
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            for (int data = inputStream.read(); data != -1; data = inputStream.read()) {
                os.write(data);
            }

            // Decodes with the platform default charset.
            return os.toString();
        } catch (Exception e) {
            // Rewrapping keeps only the message; the original exception type and stack trace are
            // dropped.
            throw new Exception(e.getLocalizedMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    public static String postJSONString(final String url, final String jsonString) {
        HttpsURLConnection httpsURLConnection = null;
        try {
            httpsURLConnection = (HttpsURLConnection) (new URL(url).openConnection());
            // There is no null test here, so a null id throws inside the try and comes back as its
            // message through the catch below.
            if (!ApiConstant.SESSION_ID.equals("NULL")) {
                httpsURLConnection.setRequestProperty("Cookie", ApiConstant.SESSION_COOKIE + '=' + ApiConstant.SESSION_ID);
            }

            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setRequestProperty("Content-Type", "application/json; utf-8");
            // And to get the response back from the server:
            httpsURLConnection.setRequestProperty("Accept", "application/json");

            // And to write the JSON object to the connection:
            httpsURLConnection.setDoOutput(true);
            // The body is written before getInputStream, which sends the request and waits for the
            // response.
            OutputStream os = httpsURLConnection.getOutputStream();
            byte[] input = jsonString.getBytes(StandardCharsets.UTF_8);
            os.write(input, 0, input.length);

            InputStream inputStream = httpsURLConnection.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            for (int data = inputStream.read(); data != -1; data = inputStream.read()) {
                baos.write(data);
            }

            return baos.toString();
        } catch (Exception e) {
            // Failures come back as the exception message ("null" if it has none) instead of being
            // thrown. Callers cannot tell it from a response body by type.
            return String.valueOf(e.getLocalizedMessage());
        } finally {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
    }

    public static boolean isNetworkAvailable(Activity context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        } else {
            // Returns true as soon as any network reports CONNECTED; if none is connected, the
            // method returns false.
            for (NetworkInfo info : manager.getAllNetworkInfo()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }
}
