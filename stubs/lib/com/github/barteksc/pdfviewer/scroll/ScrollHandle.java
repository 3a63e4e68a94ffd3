/* Stand-in for com.github.barteksc.pdfviewer.scroll.ScrollHandle (AndroidPdfViewer): the page handle's type. */
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
