// Stand-in for JsBridge (com.github.lzyzsd.jsbridge): the WebViewClient that takes the page's
// bridge messages (yy://<URL-encoded JSON>, see BridgeWebView) off the URL loading path.
package com.github.lzyzsd.jsbridge;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || !url.startsWith(BridgeWebView.SCHEME)) return false;
        webView.receive(Uri.decode(url.substring(BridgeWebView.SCHEME.length())));
        return true;
    }
}
