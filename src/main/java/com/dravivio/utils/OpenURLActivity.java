/*
 * Shows a web page whose address and title arrive as intent extras, with a progress dialog until
 * the page finishes or fails. onCreate sets the title first. It then returns silently on a missing
 * or non-http URL, and with a toast when there is no network. In those cases webView and
 * progressDialog stay null, which onDestroy allows for. Otherwise it turns on JavaScript, zoom and
 * UTF-8 text, installs a WebViewClient whose callbacks close the progress dialog, and loads the
 * URL.
 */
package com.dravivio.utils;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivio.R;
import com.dravivio.core.base.BaseActivity;

public class OpenURLActivity extends BaseActivity {

    private TextView titleView;
    WebView webView = null;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_url);
        titleView = findViewById(R.id.txtTitle);

        // Falls back to the app name when KEY_TITLE is missing or empty.
        String title = getIntent().getStringExtra("KEY_TITLE");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(getString(R.string.app_name));
        }

        String documentUrl = getIntent().getStringExtra("KEY_URL");

        // The prefix check admits both http and https; anything else leaves the page empty.
        if (TextUtils.isEmpty(documentUrl) || !documentUrl.startsWith("http")) {
            return;
        }
        if((!CommonUtils.isNetworkAvailable())) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            return;
        }

        webView = findViewById(R.id.wvContactUs);

        // Enable Javascript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        webView.getSettings().setBuiltInZoomControls(true);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Guarded because an error callback may already have closed the dialog for the
                // same load.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Passes the WebView's error description straight to the user as a toast.
                Toast.makeText(OpenURLActivity.this, description, Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // Newer API level overload; it reuses the deprecated one for the toast. This overload
            // also fires for failed sub-resources, which are passed over: only the main page's
            // failure is reported.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                if (!req.isForMainFrame()) {
                    return;
                }
                // Forward to the deprecated overload
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        webView.loadUrl(documentUrl);
    }

    @Override
    protected void onDestroy() {
        // Both may still be null when onCreate returned early.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
