/*
 * Wraps SweetAlertDialog so that message, error, warning, success and progress dialogs each take
 * one call, and every one is made non-cancelable so the user cannot dismiss it by back press or
 * outside touch.
 */
package com.prileto.util;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.prileto.R;

public class CustomAlert {

    /**
     * Each method overwrites this with the dialog it just showed, so it always refers to the
     * latest one; callers close dialogs through this field because the user cannot.
     */
    public SweetAlertDialog dialog;

    public void message(Context context, String msg) {
        dialog = new SweetAlertDialog(context);
        dialog.setContentText(msg);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void error(Context context, String msg) {
        dialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        dialog.setContentText(msg);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void warning(Context context, String msg) {
        dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        dialog.setContentText(msg);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void success(Context context, String title, String msg) {
        dialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
        dialog.setTitleText(title);
        dialog.setContentText(msg);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void success(Context context, String title) {
        dialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
        dialog.setTitleText(title);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void progress(final Context context, final String title, String msg) {
        dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        // Context.getColor needs API level 23 or later; the bar takes the app's colorPrimaryDark.
        dialog.getProgressHelper().setBarColor(context.getColor(R.color.colorPrimaryDark));
        dialog.setTitleText(title);
        dialog.setContentText(msg);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Same as the three-argument form but with no title.
     */
    public void progress(final Context context, final String msg) {
        dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        dialog.getProgressHelper().setBarColor(context.getColor(R.color.colorPrimaryDark));
        dialog.setContentText(msg);
        dialog.setCancelable(false);
        dialog.show();
    }
}
