// Stand-in for PickImage (com.github.jrvansuita:PickImage), not served here: the result listener.
package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

public interface IPickResult {
    void onPickResult(PickResult result);
}
