/*
 * Hosts a web page for online trading inside a WebView subclass that inflates a layout holding
 * another WebView and keeps that inner view in GlobalClass.webView. It enables JavaScript, DOM
 * storage and zoom, shows a non-cancelable progress dialog until a page finishes, and either loads
 * GlobalClass.tradeOnlineURL or restores saved state. onPause saves the inner view's state so the
 * next instance can restore it.
 */
package com.bridafen.sf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class OnlineTradindLayout extends WebView {
    /**
     * Holds the state bundle from the latest pause.
     */
    private Bundle webViewBundle;
    Context context;
    private ProgressDialog progDailog;

    public OnlineTradindLayout(final Context con) {
        super(con);
        try {
            context = con;
            final View childLayout = LayoutInflater.from(getContext()).inflate(R.layout.activity_online_trading, null);
            addView(childLayout);
            GlobalClass.webView = findViewById(R.id.webView1);
            // Not cancelable, so it stays until onPageFinished dismisses it.
            progDailog = ProgressDialog.show(context, "Loading", "Please wait...", true);
            progDailog.setCancelable(false);

            Toast.makeText(context, "Webview opened", Toast.LENGTH_SHORT).show();
            GlobalClass.webView.getSettings().setJavaScriptEnabled(true);
            GlobalClass.webView.getSettings().setBuiltInZoomControls(true);
            GlobalClass.webView.getSettings().setSupportZoom(true);
            GlobalClass.webView.getSettings().setDomStorageEnabled(true);

            GlobalClass.webView.getSettings().setUseWideViewPort(true);
            GlobalClass.webView.getSettings().setLoadWithOverviewMode(true);
            GlobalClass.webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    ((Activity) context).setTitle("Loading...");
                    ((Activity) context).setProgress(progress * 100);
                    if (progress == 100) {
                        ((Activity) context).setTitle(R.string.app_name);
                    }
                }
            });

            WebSettings webSettings = GlobalClass.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            GlobalClass.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progDailog.dismiss();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loads every link in this same view; returning true keeps the system from
                    // handing the link to another app.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }

            });

            // Restores the bundle saved by an earlier onPause; otherwise it loads the start URL.
            if (GlobalClass.webViewBundle == null) {
                GlobalClass.webView.loadUrl(GlobalClass.tradeOnlineURL);
            } else {
                GlobalClass.webView.restoreState(GlobalClass.webViewBundle);
            }

        } catch (Exception e) {
            // A setup failure is printed and the view is left partly configured.
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause saves into a new Bundle, kept in GlobalClass.webViewBundle for the next instance.
        GlobalClass.webViewBundle = webViewBundle = new Bundle();
        GlobalClass.webView.saveState(webViewBundle);
    }
}
