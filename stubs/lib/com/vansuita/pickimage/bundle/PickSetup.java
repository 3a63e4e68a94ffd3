// Stand-in for PickImage (com.github.jrvansuita:PickImage), not served here: the picker's settings.
package com.vansuita.pickimage.bundle;

import android.view.Gravity;
import android.widget.LinearLayout;

/** Settings of the picker dialog: where the icons sit and how the buttons are laid out. */
public class PickSetup {

    private int iconGravity = Gravity.LEFT;
    private int buttonOrientation = LinearLayout.VERTICAL;

    public PickSetup setIconGravity(int iconGravity) {
        this.iconGravity = iconGravity;
        return this;
    }

    public PickSetup setButtonOrientation(int buttonOrientation) {
        this.buttonOrientation = buttonOrientation;
        return this;
    }

    public int getIconGravity() {
        return iconGravity;
    }

    public int getButtonOrientation() {
        return buttonOrientation;
    }
}
