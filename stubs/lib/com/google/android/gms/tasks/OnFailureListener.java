// Stand-in for com.google.android.gms.tasks.OnFailureListener (Play services tasks; the real
// services fail here without Play services).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
