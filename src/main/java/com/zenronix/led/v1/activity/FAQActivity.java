/*
 * Loads a bundled FAQ page into a WebView, picking the Chinese file when the default locale's
 * language is "zh" and the general file otherwise.
 */
package com.zenronix.led.v1.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zenronix.led.v1.R;

import java.util.Locale;

public class FAQActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_activity_layout);
        WebView webView = (WebView) findViewById(R.id.faq_wv);
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // getLanguage returns only the language code, so every "zh" locale, whatever its region,
        // gets the Chinese page.
        if (language.equals("zh")) {
            webView.loadUrl("file:///android_asset/faq_cn.html");
        } else {
            webView.loadUrl("file:///android_asset/faq.html");
        }
    }

    /**
     * Has the public (View) signature that a layout's onClick attribute needs; it just closes the
     * screen.
     */
    public void back(View view) {
        finish();
    }
}
