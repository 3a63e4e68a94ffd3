package com.google.android.youtube.player;

// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, not served by any
// registry): only the members the app calls. Without the YouTube app nothing can be recovered by
// the user, so getErrorDialog gives a plain dialog that names the result.

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SERVICE_MISSING;

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(toString()).create();
    }
}
