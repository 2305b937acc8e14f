package teldanex.tigermilk.com.tiger_algebra_android;

import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import teldanex.tigermilk.com.tiger_algebra_android.activities.MainActivity.KeyboardType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the keyboard through AppHarness with real touches. It covers codes typed at the cursor,
 * delete repeating on a wall-clock timer while held, highlighting that redraws only the key
 * carrying a code, and switching pager pages and layouts. It also checks that tablet or landscape
 * boards are chosen from the device configuration. Timing tests sleep in real time and idle the
 * main looper in between, so posted repeat callbacks can run.
 */
public class KeyboardTest extends AppHarness {

    /** Holds the delete key for the given time, or a tap: until its first delete is shown. */
    private void holdDelete(long millis, boolean tap) throws InterruptedException {
        CustomKeyboardView page = board(KeyboardType.KEYBOARD_123);
        // The starting length lets a tap stop right after its first delete, however long the
        // repeat delay is.
        int before = input().length();
        long end = System.currentTimeMillis() + millis;
        touch(page, -12, MotionEvent.ACTION_DOWN);
        // Ends when time runs out, or, for a tap, as soon as the length changes; short sleeps with
        // idling let the delete callbacks run on the looper.
        while (System.currentTimeMillis() < end && !(tap && input().length() != before)) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        touch(page, -12, MotionEvent.ACTION_UP);
        // The pause after release lets any queued repeat run, so a held delete is seen in full
        // before the caller checks the text.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keysTypeAtTheCursor() throws Exception {
        // -10 inserts a bracket pair with the cursor between the brackets, giving 2x() with the
        // cursor at 3, so the next 3 lands inside.
        press('2', 'x', -10);
        assertEquals("2x()", input().getText().toString());
        assertEquals(3, input().getSelectionStart());
        press('3');
        input().setSelection(input().length());
        // With the cursor at the end, -15 and -16 insert their closing marks after the cursor, so
        // the keys that follow land inside them; the cursor ends at 12, just before the closing
        // |).
        press(-15, 'y', -16, 59, 10);
        assertEquals("2x(3)√(y|;\n\n|)", input().getText().toString());
        assertEquals(12, input().getSelectionStart());
    }

    @Test
    public void deleteRemovesBeforeTheCursorAndRepeatsWhileHeld() throws Exception {
        input().setText("abcdefghij");
        input().setSelection(0);
        // At position 0 there is nothing before the cursor, so a held delete leaves the text
        // whole.
        holdDelete(1000, true);
        assertEquals("abcdefghij", input().getText().toString());

        input().setSelection(10);
        holdDelete(1000, true);
        assertEquals("abcdefghi", input().getText().toString());

        // Held for 700 ms from length 9, the repeat must remove at least three characters without
        // emptying the text; the further 400 ms wait proves that deleting stopped on release.
        holdDelete(700, false);
        int left = input().length();
        assertTrue("held delete removed " + (9 - left), left <= 6 && left > 0);
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left, input().length());
    }

    @Test
    public void highlightingRedrawsTheKeyThatCarriesTheCode() {
        final List<Integer> redrawn = new ArrayList<>();
        // The subclass records invalidateKey calls instead of redrawing, so the test sees which
        // key index each highlight call picks.
        CustomKeyboardView view = new CustomKeyboardView(activity, null) {
            @Override
            public void invalidateKey(int keyIndex) {
                redrawn.add(keyIndex);
            }
        };
        view.setKeyboard(new Keyboard(activity, R.xml.keyboard_123));
        List<Keyboard.Key> keys = view.getKeyboard().getKeys();
        view.highlightPressedKey('2');
        view.unhighlightPressedKey(10);
        // Each call must redraw the one key whose first code matches, taken as its index in the
        // keyboard's key list.
        assertEquals(Arrays.asList(keys.indexOf(key(view, '2')), keys.indexOf(key(view, 10))), redrawn);
    }

    @Test
    public void pagesAndKeysSwitchTheKeyboard() {
        ViewPager pager = (ViewPager) view(R.id.vp_kayboard);
        activity.clickLargeKeyboard(view(R.id.nav_large_keyboard));
        // Idling for a second lets the pager scroll and the page dots settle.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(view(R.id.nav_large_keyboard).isSelected());
        assertFalse(view(R.id.nav_small_keyboard).isSelected());
        // The current page's dot uses the yellow drawable and the other page's dot the dark grey
        // one.
        assertEquals(R.drawable.round_yellow, shadowOf(view(R.id.v_second_page).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.round_dark_grey, shadowOf(view(R.id.v_first_page).getBackground()).getCreatedFromResId());

        activity.clickSmallKeyboard(view(R.id.nav_small_keyboard));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0, pager.getCurrentItem());
        assertTrue(view(R.id.nav_small_keyboard).isSelected());
        assertEquals(R.drawable.round_yellow, shadowOf(view(R.id.v_first_page).getBackground()).getCreatedFromResId());

        CustomKeyboardView page = board(KeyboardType.KEYBOARD_123);
        press(-14);
        // -14 swaps this same view to the ABC layout, and -13 on that layout swaps it back; the
        // view stays and only its keyboard changes.
        assertEquals(KeyboardType.KEYBOARD_ABC, page.mKeyboardCurrentType);
        assertNotNull(key(page, 'q'));
        touch(page, -13, MotionEvent.ACTION_DOWN);
        touch(page, -13, MotionEvent.ACTION_UP);
        assertEquals(KeyboardType.KEYBOARD_123, page.mKeyboardCurrentType);
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreensUseTheTabletKeyboards() {
        // The large qualifier must give boards whose types are the tablet 123, ABC and landscape
        // layouts.
        assertNotNull(board(KeyboardType.KEYBOARD_123_TABLET));
        assertNotNull(board(KeyboardType.KEYBOARD_ABC_TABLET));
        assertNotNull(board(KeyboardType.KEYBOARD_LANDSCAPE_TABLET));
    }

    @Test
    public void landscapeShowsTheOneWideBoard() {
        RuntimeEnvironment.setQualifiers("+land");
        // In landscape the wide board takes the full screen width, while the pager, the header and
        // the small-keyboard button are hidden; settings stays reachable.
        controller.configurationChange();
        View board = view(R.id.customKBView);
        assertEquals(View.VISIBLE, board.getVisibility());
        assertEquals(Helpers.getScreenWidth(activity), board.getLayoutParams().width);
        assertEquals(View.GONE, view(R.id.vp_kayboard).getVisibility());
        assertEquals(View.GONE, view(R.id.header).getVisibility());
        assertEquals(View.GONE, view(R.id.nav_small_keyboard).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.nav_settings).getVisibility());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.GONE, board.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.vp_kayboard).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.header).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.nav_small_keyboard).getVisibility());
    }
}
