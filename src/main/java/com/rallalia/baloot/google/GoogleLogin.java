/*
 * Runs Google sign-in for the Unity side. InitGoogleSignIn builds the client once, login opens the
 * account picker with request code SIGN_LOGIN, and onActivityResult turns the returned account
 * into a JSON reply sent through UnityPlayer. All three share the client field, so
 * InitGoogleSignIn must run before login or getGoogleIntent. login takes the intent from the
 * activity's own GoogleLogin instance. The activity is expected to pass its results to
 * onActivityResult, which handles only SIGN_LOGIN.
 */
package com.rallalia.baloot.google;

import android.content.Intent;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.rallalia.baloot.JavaBridge;
import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.enumType.EMsgType;
import com.rallalia.baloot.enumType.ErrorType;
import com.rallalia.baloot.login.ILogin;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogin implements ILogin {
    /**
     * Request code that ties the launched picker to its result; onActivityResult ignores every
     * other code.
     */
    private static final int SIGN_LOGIN = 12306;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Builds the client only when the field is null, so repeat calls keep the first client. The
     * options ask for the email and an ID token.
     */
    public void InitGoogleSignIn(){
        if (mGoogleSignInClient == null){
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                    .build();
            mGoogleSignInClient= GoogleSignIn.getClient(MainActivity.getInstance(), gso);
        }
    }

    /**
     * Needs InitGoogleSignIn to have run, since it reads the client field directly.
     */
    public Intent getGoogleIntent(){
        return mGoogleSignInClient.getSignInIntent();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; a cancelled or failed picker surfaces as an ApiException from
        // getResult below.
        if (requestCode ==SIGN_LOGIN){
            Log.e("GoogleLogin:","setActivityResultGoogle");
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task==null){
                Log.e("GoogleLogin:","task：null");
            }
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                JSONObject object = new JSONObject();
                JSONObject objectData = new JSONObject();
                object.put("returnFunStr", JavaBridge.returnFunStr);
                // The id gets the suffix _2 before it goes to Unity, so an account id of 1234 is
                // sent as 1234_2.
                objectData.put("googleId", account.getId()+"_2");
                // org.json removes a key put with a null value, so an account without a photo
                // sends no googlePhotoUrl at all.
                objectData.put("googlePhotoUrl", account.getPhotoUrl());
                object.put("data", objectData);
                UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, object.toString());
                Log.e("GoogleLogin:","Id:"+account.getId()+"|Email:"+account.getEmail());
            } catch (ApiException | JSONException e) {
                Log.e("GoogleLogin:","ApiException:"+e.getMessage());
                // Both API and JSON failures reach Unity as a GOOGLE_LOGIN error whose text is the
                // error type's code followed by the exception message.
                JavaBridge.backError(EMsgType.GOOGLE_LOGIN,ErrorType.ERROR_GOOGLE_LOGIN.getMsgType()+e.getMessage());
            }
        }
    }


    @Override
    public void login() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(MainActivity.getInstance());
        // With a cached account the picker opens only after signOut completes, and onComplete runs
        // whether or not signing out succeeded.
        if (account != null) {
            // sign out first so the account picker is shown again
            mGoogleSignInClient.signOut().addOnCompleteListener(MainActivity.getInstance(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    ActivityCompat.startActivityForResult(MainActivity.getInstance(),
                            MainActivity.getInstance().getGoogle().getGoogleIntent(), SIGN_LOGIN, null);
                }
            });
        } else {
            ActivityCompat.startActivityForResult(MainActivity.getInstance(),
                    MainActivity.getInstance().getGoogle().getGoogleIntent(), SIGN_LOGIN, null);
        }
    }
}
