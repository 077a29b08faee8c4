/*
 * Opens a WebView with JavaScript on and POSTs a URL-encoded form built from the "email" and
 * "pass" extras to the "url" extra. Each value goes through encode, which turns a missing extra
 * into an empty field. For example, email "a b@x" with no pass extra posts "email=a+b%40x&pass=".
 */
package com.gallanix;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.gallanix.progressreport124.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Online exam: posts the extras "email" and "pass" as form data to the "url" extra. */
public class WebActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.rep_online_exam);
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps the exam's links inside this view.
        webView.setWebViewClient(new WebViewClient());
        String form = "email=" + encode(getIntent().getStringExtra("email")) + "&pass=" + encode(getIntent().getStringExtra("pass"));
        // postUrl sends the form as the POST body; after URL encoding the text is plain ASCII, so
        // the UTF-8 conversion does not change it.
        webView.postUrl(getIntent().getStringExtra("url"), form.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * URLEncoder.encode throws on null, so a missing extra is mapped to "" first. UTF-8 is always
     * supported on the Java platform, so the catch only satisfies the checked exception.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
