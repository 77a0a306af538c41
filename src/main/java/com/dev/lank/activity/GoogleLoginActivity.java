package com.dev.lank.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dev.lank.util.LanguageContextWrapper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Runs Google Sign-In, asking for the e-mail, and hands the signed-in account to the listener
 * that the login screen registered; the activity closes whether or not the sign-in succeeded.
 */
public class GoogleLoginActivity extends AppCompatActivity {

    private static final int RC_SIGN_IN = 9001;
    private static GoogleSignInDetail mGoogleSignInDetail;

    public interface GoogleSignInDetail {
        void onGetGoogleAccountDetail(GoogleSignInAccount account);
    }

    public static void setOnGoogleSignInListener(GoogleSignInDetail googleSignInDetail) {
        mGoogleSignInDetail = googleSignInDetail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, gso);
        startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (mGoogleSignInDetail != null) {
                    mGoogleSignInDetail.onGetGoogleAccountDetail(account);
                }
            } catch (ApiException e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageContextWrapper.wrap(newBase));
    }
}
