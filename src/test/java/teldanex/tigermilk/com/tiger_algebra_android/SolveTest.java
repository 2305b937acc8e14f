package teldanex.tigermilk.com.tiger_algebra_android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks solving. Key -11 percent-encodes the input into the solver URL, shows the result WebView
 * with a progress dialog, hides the keyboard and the navigation, logs an analytics event and saves
 * the drill to history. Other tests cover the dialogs for empty input and for no network, the
 * history cap, clear and back handling, and the state kept across recreation.
 */
public class SolveTest extends AppHarness {
    /**
     * Prefix that every solver URL must have; the encoded drill is appended after drill=.
     */
    static final String SOLVER = "https://www.solver-service.example/api.aspx?apikey=API_KEY_PLACEHOLDER&drill=";

    static void cutNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With every network removed and no active one, the app's connectivity check fails.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void solveKeyLoadsTheSolverAndSavesTheDrill() {
        input().setText("√(x)+y=33\n7x + 3y=195");
        press(-11);
        // The newline becomes a semicolon and the spaces are dropped before encoding, while the
        // history keeps the text exactly as typed.
        assertEquals(SOLVER + "%E2%88%9A%28x%29%2By%3D33%3B7x%2B3y%3D195", resultUrl());
        assertEquals(View.VISIBLE, view(R.id.resultWebView).getVisibility());
        assertEquals(View.GONE, view(R.id.vp_kayboard).getVisibility());
        assertEquals(View.GONE, view(R.id.main_navigation).getVisibility());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("select_content"));
        assertTrue(activity.hasHistory());
        assertEquals("√(x)+y=33\n7x + 3y=195", activity.LAST_DRILLS_LIST.get(0));
    }

    @Test
    public void emptyInputOrNoNetworkOnlyShowADialog() {
        press(-11);
        assertEquals("Please enter equation.", dialogMessage());
        assertNull(resultUrl());

        cutNetwork(activity);
        input().setText("2+2");
        press(-11);
        assertTrue(dialogMessage().endsWith("requires a working internet connection"));
        assertNull(resultUrl());
        assertEquals(View.VISIBLE, view(R.id.vp_kayboard).getVisibility());
        assertFalse(activity.hasHistory());
    }

    @Test
    public void historyKeepsTheNewest41WithDuplicates() {
        // Two equal drills come first, then x=2 to x=44. After 45 saves only the newest 41 remain,
        // newest first: x=44 at 0 and x=4 at 40, and both "same" entries have dropped off.
        for (int i = 0; i < 45; i++) {
            activity.saveDrillToHistory(i < 2 ? "same" : "x=" + i);
        }
        activity.hasHistory();
        assertEquals(41, activity.LAST_DRILLS_LIST.size());
        assertEquals("x=44", activity.LAST_DRILLS_LIST.get(0));
        assertEquals("x=4", activity.LAST_DRILLS_LIST.get(40));

        activity.saveDrillToHistory("same");
        // Saving the same drill twice keeps both copies, the second at 0 and the first at 1.
        activity.saveDrillToHistory("same");
        activity.hasHistory();
        assertEquals("same", activity.LAST_DRILLS_LIST.get(1));
    }

    @Test
    public void clearTapAndBackBringOrHideTheKeyboard() {
        input().setText("5x=10");
        view(R.id.clearButton).performClick();
        assertEquals("", input().getText().toString());

        input().setText("5x=10");
        press(-11);
        // After a solve, clear also hides the result view and brings the keyboard back.
        view(R.id.clearButton).performClick();
        assertEquals("", input().getText().toString());
        assertEquals(View.GONE, view(R.id.resultWebView).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.vp_kayboard).getVisibility());

        // Back first hides the keyboard without finishing. After a tap on the input shows it
        // again, two more backs are needed: one hides the keyboard and the next finishes.
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.vp_kayboard).getVisibility());
        assertFalse(activity.isFinishing());
        input().performClick();
        assertEquals(View.VISIBLE, view(R.id.vp_kayboard).getVisibility());
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatingKeepsTheResultAndTheKeyboardState() {
        // Recreation must keep the keyboard shown when there is no result, and after a solve it
        // must keep the result URL and the hidden keyboard.
        controller.recreate();
        activity = controller.get();
        assertEquals(View.VISIBLE, view(R.id.vp_kayboard).getVisibility());

        input().setText("3x=9");
        press(-11);
        controller.recreate();
        activity = controller.get();
        assertEquals(SOLVER + "3x%3D9", resultUrl());
        assertEquals(View.GONE, view(R.id.vp_kayboard).getVisibility());
    }
}
