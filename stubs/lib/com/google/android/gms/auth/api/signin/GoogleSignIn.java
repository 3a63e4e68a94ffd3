// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Play services auth; the real one
// fails here without Play services). The account chooser is the host's (a test, the start):
// answerSignIn plays it, as Google's sign-in would: it keeps the chosen account as the last signed
// in and returns the result data, holding the account id and an ID token for the app's server
// (JWT-shaped, not signed: aud = the requested server client id, sub = the account id, email when
// asked for, name).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class GoogleSignIn {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    private static final String EXTRA_ID = "accountId";
    private static final String EXTRA_ID_TOKEN = "idToken";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences store = store(context);
        String id = store.getString(EXTRA_ID, null);
        return id == null ? null : new GoogleSignInAccount(id, store.getString(EXTRA_ID_TOKEN, null));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR)));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN)));
    }

    /** Host side: the user picks this account in the chooser that getSignInIntent opened. */
    public static Intent answerSignIn(Context context, Intent signInIntent, String accountId, String email, String name) {
        try {
            JSONObject claims = new JSONObject()
                    .put("iss", "accounts.google.com")
                    .put("aud", signInIntent.getStringExtra(EXTRA_SERVER_CLIENT_ID))
                    .put("sub", accountId)
                    .put("name", name);
            if (signInIntent.getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) claims.put("email", email);
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            String idToken = Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                    + Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8), flags) + ".unsigned";
            store(context).edit().putString(EXTRA_ID, accountId).putString(EXTRA_ID_TOKEN, idToken).apply();
            return new Intent().putExtra(EXTRA_ID, accountId).putExtra(EXTRA_ID_TOKEN, idToken);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("google_sign_in_stand_in", Context.MODE_PRIVATE);
    }
}
