/*
 * Robolectric checks of what MainActivity shows on launch, using the activity, input(), board(),
 * key() and view() helpers of AppHarness. One test checks focus, the 123 keyboard, nav selection,
 * hidden views and the settings menu item; the other pads the window as dense-screen system bars
 * would and checks that the input keeps focus after relayout.
 */
package teldanex.tigermilk.com.tiger_algebra_android;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.annotation.Config;

import teldanex.tigermilk.com.tiger_algebra_android.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppHarness {
    @Test
    public void startShowsTheFocusedInputAndThe123Keyboard() {
        assertTrue(input().isFocused());
        CustomKeyboardView page = board(MainActivity.KeyboardType.KEYBOARD_123);
        assertTrue(page.isShown());
        // The keys with codes -14 and -11 must exist on the 123 page.
        assertNotNull(key(page, -14));
        assertNotNull(key(page, -11));
        assertTrue(view(R.id.v_first_page).isShown());
        assertTrue(view(R.id.v_second_page).isShown());
        assertTrue(view(R.id.nav_small_keyboard).isSelected());
        assertFalse(view(R.id.nav_large_keyboard).isSelected());
        assertFalse(view(R.id.nav_handwriting).isSelected());
        assertEquals(View.GONE, view(R.id.history_list).getVisibility());
        assertEquals(View.GONE, view(R.id.handwritingLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.resultWebView).getVisibility());
        assertEquals(View.GONE, view(R.id.customKBView).getVisibility());

        // PopupMenu only supplies an empty Menu to pass to onCreateOptionsMenu, whose true return
        // means the menu is to be shown.
        Menu menu = new PopupMenu(activity, input()).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void inputKeepsFocusBesideTheSystemBarsOfADensePhone() {
        // 24 dp of status bar and 48 dp of navigation bar take 216 px at 3x.
        activity.getWindow().getDecorView().setPadding(0, 72, 0, 144);
        activity.getWindow().getDecorView().requestLayout();
        // requestLayout only schedules a pass, so idling the main looper runs it before the focus
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(input().isFocused());
    }
}
