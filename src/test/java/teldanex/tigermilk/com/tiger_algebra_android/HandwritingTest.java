package teldanex.tigermilk.com.tiger_algebra_android;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import teldanex.tigermilk.com.tiger_algebra_android.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks the handwriting panel: opening it loads the handwriting page in its WebView, hides the
 * keyboard pager and the history list, and registers a JavaScript bridge named appInterface. The
 * tests play the page's part by calling the bridge's postMessage with JSON strings. They then
 * check how the activity answers: loading labels, input text and cursor, solving with Go, the
 * undo, redo, clear and reload buttons, and retrying once the network returns.
 */
public class HandwritingTest extends AppHarness {
    private static final String PAGE = "https://hw.handwriting.example/";

    private ShadowWebView page() {
        return shadowOf((WebView) view(R.id.handwritingWebView));
    }

    /** Opens handwriting and plays the page's part: it posts that it has loaded. */
    private MainActivity.WebAppInterface openLoaded() {
        // Tests that need a loaded page start here, since the loaded message swaps the loading
        // label for the loaded one.
        view(R.id.nav_handwriting).performClick();
        MainActivity.WebAppInterface bridge = (MainActivity.WebAppInterface) page().getJavascriptInterface("appInterface");
        bridge.postMessage("{\"loadedMathEditor\":true}");
        return bridge;
    }

    private int visibility(int id) {
        return view(id).getVisibility();
    }

    @Test
    public void writtenDrillIsSolvedWithGo() {
        // Read before opening, because the handwriting area must take exactly the keyboard pager's
        // height once the pager is hidden.
        int keyboardHeight = view(R.id.vp_kayboard).getHeight();
        view(R.id.nav_handwriting).performClick();
        assertEquals(PAGE, page().getLastLoadedUrl());
        assertEquals(View.VISIBLE, visibility(R.id.handwritingLayout));
        assertEquals(View.VISIBLE, visibility(R.id.handwritingLoadingLayout));
        assertEquals(keyboardHeight, view(R.id.handwritingLayout).getLayoutParams().height);
        assertEquals(View.GONE, visibility(R.id.vp_kayboard));
        assertEquals(View.GONE, visibility(R.id.history_list));
        assertTrue(view(R.id.nav_handwriting).isSelected());
        assertFalse(view(R.id.nav_small_keyboard).isSelected());
        Object bridge = page().getJavascriptInterface("appInterface");
        // A second tap while the panel is open must not register another bridge; assertSame proves
        // that the same object stays.
        view(R.id.nav_handwriting).performClick();
        assertSame(bridge, page().getJavascriptInterface("appInterface"));

        ((MainActivity.WebAppInterface) bridge).postMessage("{\"loadedMathEditor\":true}");
        assertEquals(View.GONE, visibility(R.id.handwritingLoadingLayout));
        assertEquals(View.VISIBLE, visibility(R.id.handwritingLoadedLayout));
        ((MainActivity.WebAppInterface) bridge).postMessage("{\"exports\":{\"application/asciimath\":\"x%2B1=2\"}}");
        assertEquals("x+1=2", input().getText().toString());
        assertEquals(5, input().getSelectionStart());

        view(R.id.goHandwritingBtn).performClick();
        // Go solves through the same solver URL as the solve key, with the equals sign encoded as
        // %3D.
        assertEquals(SolveTest.SOLVER + "x%2B1%3D2", resultUrl());
        assertEquals(View.GONE, visibility(R.id.handwritingLayout));
    }

    @Test
    public void pageMessagesChangeTheLabelAndTheInput() {
        MainActivity.WebAppInterface bridge = openLoaded();
        bridge.postMessage("{\"writingStartedMathEditor\":true}");
        assertEquals(View.GONE, visibility(R.id.handwritingLoadedLayout));

        input().setText("y=1");
        bridge.postMessage("{\"exports\":{\"application/x-latex\":\"x\"}}");
        bridge.postMessage("{\"exports\":{\"application/mathml+xml\":\"<math/>\"}}");
        // Exports in other formats and a cut-off JSON string leave the input untouched and throw
        // nothing into the test.
        bridge.postMessage("{\"exports\":");
        assertEquals("y=1", input().getText().toString());
        bridge.postMessage("{\"type\":\"undo\"}");
        // Messages without an exports key, here an undo notice and then an empty object, empty the
        // input; the empty object also brings back the loaded label.
        assertEquals("", input().getText().toString());

        input().setText("y=1");
        bridge.postMessage("{}");
        assertEquals("", input().getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.handwritingLoadedLayout));
    }

    @Test
    public void goWithAnEmptyInputAsksForAnEquation() {
        openLoaded();
        view(R.id.goHandwritingBtn).performClick();
        assertEquals("Please enter equation.", dialogMessage());
        // Nothing is loaded, and the panel stays open for another try.
        assertNull(resultUrl());
        assertEquals(View.VISIBLE, visibility(R.id.handwritingLayout));
    }

    @Test
    public void controlsCallThePageAndReloadAsksFirst() {
        openLoaded();
        // Each control runs one JavaScript call in the page; delete also empties the input.
        view(R.id.undoHandwritingBtn).performClick();
        assertEquals("callUndo();", page().getLastEvaluatedJavascript());
        view(R.id.redoHandwritingBtn).performClick();
        assertEquals("callRedo();", page().getLastEvaluatedJavascript());
        input().setText("2x");
        view(R.id.deleteHandwritingBtn).performClick();
        assertEquals("callClear();", page().getLastEvaluatedJavascript());
        assertEquals("", input().getText().toString());

        view(R.id.reloadHandwritingBtn).performClick();
        // Reload first asks in a dialog: the negative button must leave the page alone, while the
        // positive one reloads it once and shows the loading label again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, page().getReloadInvocations());
        view(R.id.reloadHandwritingBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page().getReloadInvocations());
        assertEquals(View.VISIBLE, visibility(R.id.handwritingLoadingLayout));
    }

    @Test
    public void withoutNetworkTheNextTapTriesAgain() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved here so it can be restored after cutNetwork clears it.
        NetworkInfo network = cm.getActiveNetworkInfo();
        SolveTest.cutNetwork(activity);
        view(R.id.nav_handwriting).performClick();
        assertTrue(dialogMessage().endsWith("requires a working internet connection"));
        // Nothing is loaded and the open is not remembered, so the next tap, with the network
        // back, loads the page.
        assertNull(page().getLastLoadedUrl());

        shadowOf(cm).setActiveNetworkInfo(network);
        view(R.id.nav_handwriting).performClick();
        assertEquals(PAGE, page().getLastLoadedUrl());
    }

    @Test
    public void convertAsciiMathNormalisesTheExport() {
        // Worked cases: %2B becomes a plus and repeated pluses collapse to one, brackets around a
        // lone number are dropped, doubled brackets lose one level, and ** or /// become a single
        // operator.
        assertEquals("2x+3", HandwritingHelpers.convertAsciiMath("2x+%2B+3"));
        assertEquals("3+x", HandwritingHelpers.convertAsciiMath("(3)%2Bx"));
        assertEquals("(x+1)*2", HandwritingHelpers.convertAsciiMath("((x%2B1))**2"));
        assertEquals("(-2)/y", HandwritingHelpers.convertAsciiMath("((-2))///y"));
    }
}
