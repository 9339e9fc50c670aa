/*
 * Shows the bundled open source license page in a WebView, under a title bar whose back button
 * finishes the activity. onCreate configures the WebView, then loads the asset file; onResume
 * registers the screen with CurrentActivityTracker.
 */
package com.priralio.ltealive;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.CurrentActivityTracker;

public class OpenLicenseActivity extends BaseActivity {

    private TextView titleText;
    Button backButton;

    private WebView webView = null;

    @Override
    protected void onResume() {
        super.onResume();
        CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(OpenLicenseActivity.class.getSimpleName(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_openlicense);

        backButton = (Button) findViewById(R.id.title_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.action_bar_title);
        titleText.setText(getString(R.string.action_bar_title_license));

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // A color value of 0 is fully transparent, so the layout behind the WebView shows through.
        webView.setBackgroundColor(0);

        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Lets the WebView open the file URL that is loaded at the end of onCreate.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().getDomStorageEnabled();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Logger.d(3, "shouldOverrideUrlLoading");

                return super.shouldOverrideUrlLoading(view, request);
            }

        });

        // Fixing text zoom at 100 percent stops the system font-size setting from scaling the
        // page; the call is skipped on platform levels up to Ice Cream Sandwich.
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            webView.getSettings().setTextZoom(100);

        webView.loadUrl( "file:///android_asset/openlicense.html");
    }
}
