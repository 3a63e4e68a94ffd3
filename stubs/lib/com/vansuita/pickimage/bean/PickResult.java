// Stand-in for PickImage (com.github.jrvansuita:PickImage), not served here: the picked image.
package com.vansuita.pickimage.bean;

import android.graphics.Bitmap;

/** What the user picked, decoded. */
public class PickResult {

    private final Bitmap bitmap;

    public PickResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
