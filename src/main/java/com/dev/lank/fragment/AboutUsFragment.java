/*
 * Shows the About Us page in a WebView, in Arabic or English depending on the stored is_arabic
 * flag. onCreateView finds the WebView, picks the language code, sets the host activity's toolbar
 * title and then calls fetchAboutUs, which sets up the WebView and loads the page.
 * onPrepareOptionsMenu hides the first two menu items while this screen is shown.
 */
package com.dev.lank.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dev.lank.R;
import com.dev.lank.util.SharedPreferenceUtility;

public class AboutUsFragment extends BaseFragment {

    private boolean isArabic;
    /**
     * Base address that the language code is appended to when the page loads.
     */
    private String url = "https://carrental.example/pages/menu/Mg==/AboutUs/";
    WebView webView;
    String mLanguageType, AboutUs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);

        webView = view.findViewById(R.id.web_view);

        setHasOptionsMenu(true);
        // The flag defaults to false, so English is used when none is stored.
        isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
        if (isArabic) {
            mLanguageType = "ar";

        } else {
            mLanguageType = "en";

        }
        // The toolbar belongs to the host activity, so the title set here stays after this
        // fragment leaves.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.about_us));
        fetchAboutUs();
        return view;
    }

    private void fetchAboutUs() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors are only logged, and the WebView shows whatever it shows for a
                // failed page.
                Log.d("TAG", "onReceivedError() called with: view = [" + view + "], errorCode = [" + errorCode + "], description = [" + description + "], failingUrl = [" + failingUrl + "]");
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                Log.e("CompetitionActivity", "Progress:  " + progress);
            }
        });

        // The code is the last path segment, so English loads the base address followed by en.
        webView.loadUrl(url+mLanguageType);

    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Needs at least two menu items; with fewer, getItem throws IndexOutOfBoundsException.
        menu.getItem(1).setVisible(false);
        menu.getItem(0).setVisible(false);
    }
}
