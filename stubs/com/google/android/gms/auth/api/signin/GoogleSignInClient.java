// Stand-in for Google Play services' sign-in client: builds the sign-in screen's intent
// and signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * signOut returns an already finished task here, where Play services' sign-out task finishes
 * later.
 */
public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.putExtra("requestEmail", options.requestEmail);
        intent.putExtra("serverClientId", options.serverClientId);
        return intent;
    }

    public Task<Void> signOut() {
        GoogleSignIn.forgetLastSignedInAccount();
        return Tasks.forResult(null);
    }
}
