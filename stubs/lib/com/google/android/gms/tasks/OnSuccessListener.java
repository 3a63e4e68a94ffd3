// Stand-in for com.google.android.gms.tasks.OnSuccessListener (Play services tasks; the real
// services fail here without Play services).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
