// Stand-in for com.google.android.gms.auth.api.phone.SmsRetrieverClient (Play services SMS
// retriever): starting always succeeds; the messages come through SmsRetriever.smsReceived.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {

    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
