package teldanex.tigermilk.com.tiger_algebra_android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import teldanex.tigermilk.com.tiger_algebra_android.R;

/**
 * Started for result by MainActivity. The chosen entry comes back as the result code.
 */
public class SettingsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The last drills entry shows only when there is stored history.
        boolean hasHistory = getIntent().getBooleanExtra(MainActivity.HAS_HISTORY, false);
        findViewById(R.id.last_drills_item).setVisibility(hasHistory ? View.VISIBLE : View.GONE);
    }

    public void clickExamples(View v) {
        setResult(MainActivity.SETTINGS_CODE_EXAMPLE);
        finish();
    }

    public void clickLastDrills(View v) {
        setResult(MainActivity.SETTINGS_CODE_HISTORY);
        finish();
    }

    public void clickHowToUse(View v) {
        startActivity(new Intent(this, HelpActivity.class));
    }

    public void clickBack(View v) {
        finish();
    }
}
