/*
 * Opens a WebView and loads the address passed as the url extra, which the caller must supply.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.R;

/**
 * Shows the page named by the Intent's url.
 */
public class PrivacyandTerms extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_terms);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
