/*
 * Base for the Robolectric tests: before each test it builds MainActivity, keeps the controller
 * for later recreate or configuration changes, and offers lookups for the input, the latest dialog
 * and the result page. Keyboard helpers find a CustomKeyboardView by its current layout type,
 * locate a key by its first code and dispatch touch events at the key's centre. After each touch
 * they drain the main looper, so posted work has run before the next assertion.
 */
package teldanex.tigermilk.com.tiger_algebra_android;

import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import teldanex.tigermilk.com.tiger_algebra_android.activities.MainActivity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as Android does and drives it the way a user would: keys are touched on the
 * keyboard view, so KeyboardView hands them to CustomKeyboard's listener.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        // setup() runs the activity through its start lifecycle until it is visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    protected EditText input() {
        return (EditText) activity.findViewById(R.id.inputEitText);
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected String dialogMessage() {
        // Only the newest AlertDialog is read, so an older dialog's text is lost once another one
        // is built.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected String resultUrl() {
        // Null until the result WebView has loaded a URL, which the tests use to show that nothing
        // was solved.
        return shadowOf((WebView) view(R.id.resultWebView)).getLastLoadedUrl();
    }

    /** The keyboard view that shows the given layout: a pager page or the landscape board. */
    protected CustomKeyboardView board(MainActivity.KeyboardType type) {
        // Searches the whole window, so pager pages and the landscape board are all candidates;
        // the first board whose current type matches wins, and null means none is showing that
        // layout.
        List<CustomKeyboardView> boards = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), boards);
        for (CustomKeyboardView board : boards) {
            if (board.mKeyboardCurrentType == type) {
                return board;
            }
        }
        return null;
    }

    private void collect(View v, List<CustomKeyboardView> out) {
        if (v instanceof CustomKeyboardView) {
            out.add((CustomKeyboardView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    protected Keyboard.Key key(CustomKeyboardView board, int code) {
        for (Keyboard.Key key : board.getKeyboard().getKeys()) {
            // Only the first code of each key is compared; null when no key carries the code.
            if (key.codes[0] == code) {
                return key;
            }
        }
        return null;
    }

    protected void touch(CustomKeyboardView board, int code, int action) {
        Keyboard.Key key = key(board, code);
        assertNotNull("no key " + code, key);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action,
                key.x + key.width / 2f, key.y + key.height / 2f, 0);
        board.dispatchTouchEvent(event);
        event.recycle();
        // Idling runs the callbacks KeyboardView posts, so key handling has finished when the
        // caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the keys on the 123 page, one after another. */
    protected void press(int... codes) {
        CustomKeyboardView board = board(MainActivity.KeyboardType.KEYBOARD_123);
        for (int code : codes) {
            // A down and then an up make one tap. key() reads the board's current keyboard each
            // time, so after a layout switch later codes are looked up in the new layout.
            touch(board, code, MotionEvent.ACTION_DOWN);
            touch(board, code, MotionEvent.ACTION_UP);
        }
    }
}
