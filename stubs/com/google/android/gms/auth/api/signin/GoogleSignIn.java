// Stand-in for Google Play services' sign-in entry point: reads the account from the
// sign-in screen's result and remembers it in memory.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Builds the account from the result intent's extras and remembers it only in a static field, so
 * unlike Play services the last signed-in account is gone once the process ends.
 */
public final class GoogleSignIn {
    // Status codes the real library uses for these failures.
    private static final int INTERNAL_ERROR = 8;
    private static final int SIGN_IN_CANCELLED = 12501;

    private static volatile GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(INTERNAL_ERROR, "no sign-in result"));
        }
        String id = data.getStringExtra("id");
        if (id == null || id.isEmpty()) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "sign-in result holds no account id"));
        }
        String photoUrl = data.getStringExtra("photoUrl");
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra("email"),
                photoUrl == null || photoUrl.isEmpty() ? null : Uri.parse(photoUrl));
        lastSignedInAccount = account;
        return Tasks.forResult(account);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    static void forgetLastSignedInAccount() {
        lastSignedInAccount = null;
    }
}
