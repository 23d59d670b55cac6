/*
 * Shows a page inside the app by posting the post_data extra as the request body to the portal_url
 * extra, so the starting intent must carry both strings.
 */
package com.daltafen.awis;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class myPortal extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Keeps the pages the portal leads to inside the app
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.postUrl(getIntent().getStringExtra("portal_url"), getIntent().getStringExtra("post_data").getBytes());
    }
}
