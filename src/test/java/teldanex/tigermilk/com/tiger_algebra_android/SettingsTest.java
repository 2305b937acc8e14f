package teldanex.tigermilk.com.tiger_algebra_android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import teldanex.tigermilk.com.tiger_algebra_android.activities.HelpActivity;
import teldanex.tigermilk.com.tiger_algebra_android.activities.SettingsActivity;
import teldanex.tigermilk.com.tiger_algebra_android.models.LastDrill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Covers the Settings round trip: MainActivity starts SettingsActivity for a result, and the test
 * builds that activity from the captured intent. It taps an entry and feeds the result code back
 * to MainActivity as Android would. The tests then check the list that takes the keyboard's place:
 * examples, stored history newest first, and solving from a tapped row. They also reach the help
 * page from Settings.
 */
public class SettingsTest extends AppHarness {

    /** Opens Settings from the given button, taps the given entry there and hands its result back. */
    private Activity openSettings(int button, int entry) {
        view(button).performClick();
        // The captured intent carries the history flag, so building Settings from it shows or
        // hides the last drills entry as a real launch would.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        settings.findViewById(entry).performClick();
        assertTrue(settings.isFinishing());
        // Back calls finish without setResult, so the default cancelled code comes back and the
        // main screen stays as it was.
        shadowOf(activity).receiveResult(started.intent, shadowOf(settings).getResultCode(), null);
        return settings;
    }

    private ListView list() {
        return (ListView) view(R.id.history_list);
    }

    private void tapRow(int position) {
        // performItemClick runs the list's item click listener as if that row were tapped, with
        // the position used as the id.
        list().performItemClick(list(), position, position);
    }

    @Test
    public void settingsHidesLastDrillsWithoutHistoryAndBackChangesNothing() {
        Activity settings = openSettings(R.id.barSettings, R.id.barBack);
        assertEquals(View.GONE, settings.findViewById(R.id.last_drills_item).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.vp_kayboard).getVisibility());
        assertEquals(View.GONE, view(R.id.history_list).getVisibility());
    }

    @Test
    public void examplesAreListedAndSolvedWithoutHistory() {
        openSettings(R.id.nav_settings, R.id.examples_item);
        assertEquals(View.VISIBLE, view(R.id.history_list).getVisibility());
        assertEquals(View.GONE, view(R.id.vp_kayboard).getVisibility());
        assertEquals(16, list().getCount());
        // Row 0 solves nothing, while row 10 fills the input with its example and solves it;
        // solving an example adds nothing to the history.
        tapRow(0);
        assertNull(resultUrl());
        tapRow(10);
        assertEquals("x+y=33;7x+3y=195", input().getText().toString());
        assertEquals(SolveTest.SOLVER + "x%2By%3D33%3B7x%2B3y%3D195", resultUrl());
        assertFalse(activity.hasHistory());
    }

    @Test
    @Config(qualifiers = "land")
    public void examplesInLandscapeFillTheWideBoardsPlace() {
        openSettings(R.id.nav_settings, R.id.examples_item);
        // In landscape the list gets an explicit height equal to the wide board's, so it fills the
        // board's place.
        int height = list().getLayoutParams().height;
        assertTrue(height > 0);
        assertEquals(view(R.id.customKBView).getHeight(), height);
    }

    @Test
    public void lastDrillsListsTheSolvedDrillsNewestFirst() {
        input().setText("2x=4");
        press(-11);
        input().setText("3x=9");
        press(-11);
        Activity settings = openSettings(R.id.barSettings, R.id.last_drills_item);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.last_drills_item).getVisibility());
        // Two solved drills give three rows: the drills begin at row 1, newest first.
        assertEquals(3, list().getCount());
        assertEquals("3x=9", ((LastDrill) list().getItemAtPosition(1)).title);
        assertEquals("2x=4", ((LastDrill) list().getItemAtPosition(2)).title);
        tapRow(2);
        // Tapping a history row solves its drill again.
        assertEquals(SolveTest.SOLVER + "2x%3D4", resultUrl());
    }

    @Test
    public void howToUseOpensTheHelpPage() {
        view(R.id.barSettings).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        settings.findViewById(R.id.how_item).performClick();
        Intent help = shadowOf(settings).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        Activity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertEquals("https://www.mathhelp-site.example/apps/help.aspx",
                shadowOf((WebView) helpActivity.findViewById(R.id.wv_help)).getLastLoadedUrl());
        // The help page's back button finishes the activity.
        helpActivity.findViewById(R.id.barBack).performClick();
        assertTrue(helpActivity.isFinishing());
    }
}
