package se.solravia.main.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import se.solravia.main.R;

/***
 * Activity to show a webpage in WebView.
 */

public class Website extends Activity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);

        // Check if the received parameters are correct
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            setupWebView(bundle);
        } else {
            Intent i = new Intent(Website.this, ProgramSelection.class);
            i.putExtra("error", true);
            startActivity(i);
        }

    }

    /**
     * Setup a WebView and ImageButton to show webpages. Loads website on construction and
     * add listener to return if possible, or finish if return is not possible.
     * @param bundle All parameters passed, used for colors etc.
     */
    public void setupWebView(Bundle bundle) {
        final WebView webView = (WebView) findViewById(R.id.webView);
        ImageButton back = (ImageButton) findViewById(R.id.bBack);


        // Get strings passed in the bundle
        final String secondaryColor = bundle.getString("secondaryColor");
        String website = bundle.getString("website");

        // Check if protocol is specified (fix if not)
        if (website != null ) {
            if (!website.startsWith("http://") && !website.startsWith("https://")) {
                website = "http://" + website;
            }
        }

        // Set color of back button
        if (secondaryColor != null) {
            back.setColorFilter(Color.parseColor(secondaryColor), PorterDuff.Mode.MULTIPLY);
        } else {
            // Without a secondary color, the back button is multiplied by black.
            back.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        }

        webView.getSettings().setBuiltInZoomControls(true);

        // Show zoomed out
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // Hide zoom buttons
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            webView.getSettings().setDisplayZoomControls(false);
        }


        // Override the clicks inside the webpage
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
        });

        // Load url even if it did not specify protocol
        webView.loadUrl(website);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the WebView history first and closes the activity only when there is
                // no page to return to.
                if (webView.canGoBack()) {
                    // Go back in history
                    webView.goBack();
                } else {
                    // Finish activity
                    finish();
                }
            }
        });
    }
}
