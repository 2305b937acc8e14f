/*
 * Shows a help web page inside this screen. onCreate must inflate the layout before setUpViews, or
 * findViewById would find no WebView. clickBack ends the activity.
 */
package teldanex.tigermilk.com.tiger_algebra_android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import teldanex.tigermilk.com.tiger_algebra_android.R;

public class HelpActivity extends Activity {
    private WebView wv_help;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setUpViews();
    }
    private void setUpViews(){
        wv_help = (WebView)findViewById(R.id.wv_help);
        // Enabled before loadUrl so the page's scripts run on the first load.
        wv_help.getSettings().setJavaScriptEnabled(true);
        wv_help.loadUrl("https://www.mathhelp-site.example/apps/help.aspx");
    }

    /**
     * Public, with one View parameter, which is the form a layout's onClick handler needs.
     */
    public void clickBack(View v){
        finish();
    }
}
