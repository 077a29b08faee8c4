/*
 * Shows a fixed FAQ web page in a WebView, loaded once when the screen is created, with a back
 * icon that leaves the screen through onBackPressed.
 */
package com.gallanix.chat;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.gallanix.progressreport124.R;

public class FAQActivity extends AppCompatActivity {


    private WebView wvFAQ;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        wvFAQ = findViewById(R.id.wvFAQ);
        // No WebView settings are changed, so the page loads with the WebView defaults.
        wvFAQ.loadUrl("http://faq.example/FAQ.html");

        ivBack = findViewById(R.id.ivBack);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
