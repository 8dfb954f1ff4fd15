/*
 * Shows a web page inside the app: the title comes from the "title" extra (empty when absent), and
 * showContent loads the "url" extra into a WebView inflated into the given container.
 */
package com.zenteno.cbdmall.webview;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.base.PlainActivity;

/**
 * A web page inside the app: loads the extra "url" under the Topbar titled with the extra "title".
 */
public class NormalWebActivity extends PlainActivity {

    protected WebView webView;

    @Override
    public String screenTitle() {
        String title = getIntent().getStringExtra("title");
        return title == null ? "" : title;
    }

    @Override
    public void showContent(LinearLayout wrap) {
        // Drops the container's padding so the page fills it edge to edge.
        wrap.setPadding(0, 0, 0, 0);
        webView = View.inflate(this, R.layout.normal_web_view, wrap).findViewById(R.id.normal_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // Without a url the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
