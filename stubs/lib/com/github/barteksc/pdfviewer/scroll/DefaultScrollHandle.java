/*
 * Stand-in for com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle (AndroidPdfViewer): the
 * handle that shows the page number beside the pages. Called members only; the stand-in viewer
 * writes the page number itself.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.view.View;

public class DefaultScrollHandle extends View implements ScrollHandle {

    public DefaultScrollHandle(Context context) {
        super(context);
    }
}
