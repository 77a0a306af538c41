/*
 * Shows a payment page in a WebView built from the "url" and "token" extras of the launching
 * intent. JavaScript and DOM storage are enabled. Setup errors are logged to Crashlytics instead
 * of crashing the screen. Back presses are ignored.
 */
package com.dev.lank.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.dev.lank.R;
import com.dev.lank.util.LanguageContextWrapper;
import com.dev.lank.util.Utills;

public class PaymentDetailActivity extends AppCompatActivity {

    WebView mWebView;
    String mUrl, mToken, mCompleteUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utills.logBundle(this);
        setContentView(R.layout.activity_payment_new);
        try {
            // Any exception during setup, such as missing extras, is logged to Crashlytics. The
            // screen stays open with whatever was set up before the failure.
            inatilize();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void inatilize() {
        Toolbar toolbar = findViewById(R.id.toolbar1);
        mWebView = findViewById(R.id.wv_payment_card_details);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getResources().getString(R.string.payment_detail));
        Bundle params = getIntent().getExtras();
        mUrl = params.getString("url");
        mUrl = mUrl.replaceFirst("//", "");
        mToken = params.getString("token");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // The token is appended directly with no separator, so the "url" extra must end exactly
        // where the token belongs.
        mWebView.loadUrl(mUrl.concat(mToken));
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Same language wrapping as the other screens, so the toolbar title resolves in the chosen
        // locale.
        super.attachBaseContext(LanguageContextWrapper.wrap(newBase));
    }

    // Going back from the payment screen is blocked
    @Override
    public void onBackPressed() {
    }
}
