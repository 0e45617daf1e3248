/*
 * Shows a web page whose address comes from the launching Intent's "h5" extra, in a WebView with
 * JavaScript, wide viewport and zoom turned on. Followed links load in the same WebView, Back
 * steps through its history before closing, and the fanhui button closes at once.
 */
package cn.bratavia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class Allh5 extends Activity {
    WebView itiswebview;
    Button btnBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allh5);

        itiswebview = (WebView) findViewById(R.id.itiswebview);
        btnBack = (Button) findViewById(R.id.fanhui);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        String url = intent.getStringExtra("h5");

        itiswebview.loadUrl(url);

        itiswebview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading (WebView view, String
                    url)
            {
                // Loading the url here and returning true keeps each followed link inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = itiswebview.getSettings();

       // Together these lay the page out at the width its viewport asks for and open it zoomed out
       // to fit the screen.
       webSettings.setUseWideViewPort(true);
      webSettings.setLoadWithOverviewMode(true);

        webSettings.setJavaScriptEnabled(true);
        itiswebview.getSettings().setSupportZoom(true);
        itiswebview.getSettings().setBuiltInZoomControls(true);


    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) ) {
            if(itiswebview.canGoBack()) {
                itiswebview.goBack();
                return true;
            }
            else{
                // With no history left the activity finishes, and the event still falls through to
                // the default handler below.
                finish();
            }
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior
        return super.onKeyDown(keyCode, event);
    }
}
