// Stand-in for com.google.android.gms.tasks.Task (Play services tasks; the real services fail here
// without Play services). The stand-ins' tasks are complete when made (Tasks.forResult /
// forException); listeners run on the main thread, posted, as the real ones are.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null) new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(exception));
        return this;
    }

    /** The result, or the failure if it is a TYPE (any other failure is wrapped). */
    public <X extends Throwable> TResult getResult(Class<X> type) throws X {
        if (exception == null) return result;
        if (type.isInstance(exception)) throw type.cast(exception);
        throw new RuntimeException(exception);
    }
}
