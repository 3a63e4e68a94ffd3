// Stand-in for PickImage (com.github.jrvansuita:PickImage), not served here: the cancel listener.
package com.vansuita.pickimage.listeners;

public interface IPickCancel {
    void onCancelClick();
}
