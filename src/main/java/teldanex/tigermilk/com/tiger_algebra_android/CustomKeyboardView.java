/*
 * Draws a soft keyboard whose keys are repainted by hand. After the base KeyboardView draws,
 * onDraw paints each key again, choosing a background and label from the key's first code and the
 * public mKeyboardCurrentType; drawKey handles text labels and drawIconKey handles icon keys. The
 * pressedCode field is shared between drawing and the highlight methods. highlightPressedKey,
 * unhighlightPressedKey and animateKeyPressWithCode set or clear it and request a redraw, and
 * onDraw then gives the matching key a pressed look. A keyboard must be attached before onDraw or
 * any highlight method runs, since each calls getKeyboard().getKeys().
 */
package teldanex.tigermilk.com.tiger_algebra_android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.util.AttributeSet;

import java.util.List;

import teldanex.tigermilk.com.tiger_algebra_android.activities.MainActivity;

public class CustomKeyboardView extends KeyboardView {

    Context mContext;
    /**
     * Code of the key drawn in the pressed style; it is reset to 0 by unhighlightPressedKey or
     * once the 100 ms animation ends.
     */
    int pressedCode;
    /**
     * Roboto typeface loaded once in the constructor and applied to labels drawn by drawKey.
     */
    Typeface tf ;
    /**
     * Chooses which palette onDraw applies; while it is null or matches none of the three keyboard
     * pairs, keys that are not pressed get no custom repaint.
     */
    public MainActivity.KeyboardType mKeyboardCurrentType;
    Keyboard.Key mClrKey ;
    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        tf = Typeface.createFromAsset(mContext.getAssets(),"Roboto-Regular.ttf");
        // Keeps the view's onDraw from being skipped, so the custom repaint below runs.
        this.setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Base drawing runs first so that each repaint below covers it.
        super.onDraw(canvas);

        List<Keyboard.Key> keys = this.getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {
            if(key.codes[0] == pressedCode) {
                // A pressed key is drawn twice: first a normal label on the delete_tbl background,
                // then drawPressedKey covers it with the tapped background and a gray label.
                drawKey(key, canvas,mContext.getResources().getDrawable(R.drawable.sym_keyboard_delete_tbl), getResources().getColor(R.color.white));
                drawPressedKey(key,canvas, getResources().getColor(R.color.border_gray_color));
            } else {

                // Branch order matters: codes 97, 120 and 121 are tested before the 97–122 range,
                // so 120 gets the medium background while 98 falls through to the dark one.
                if(mKeyboardCurrentType == MainActivity.KeyboardType.KEYBOARD_ABC || mKeyboardCurrentType == MainActivity.KeyboardType.KEYBOARD_ABC_TABLET)
                {
                    if (key.codes[0] == 10) { //return instead of enter key
                        drawIconKey(key, canvas, R.drawable.dark_key_bg);
                    } else if(key.codes[0] == -12) {
                        drawIconKey(key, canvas, R.drawable.light_key_bg);

                    }
                   else if (key.codes[0] == 97 || key.codes[0] == 120 || key.codes[0] == 121) {
                        drawKey(key, canvas, mContext.getResources().getDrawable(R.drawable.medium_key_bg), getResources().getColor(R.color.white));

                    }
                    else if (key.codes[0] == -11) {
                        drawKey(key,canvas,mContext.getResources().getDrawable(R.drawable.solve_button_bg),getResources().getColor(R.color.white));
                    }
                    else if (isBetween(key.codes[0],48,57) || key.codes[0] == 46 || key.codes[0] == -100) {
                        drawKey(key, canvas ,mContext.getResources().getDrawable(R.drawable.light_key_bg),getResources().getColor(R.color.white));
                    } else if (isBetween(key.codes[0],97,122) ||  key.codes[0] == -13) {
                        drawKey(key, canvas, mContext.getResources().getDrawable(R.drawable.dark_key_bg), getResources().getColor(R.color.white));
                    } else if (key.codes[0] == 42 || key.codes[0] == 43 || key.codes[0] == 45 || key.codes[0] == 47 || key.codes[0] == 61) {
                        drawKey(key, canvas , mContext.getResources().getDrawable(R.drawable.light_key_bg), getResources().getColor(R.color.white));

                    } else {
                        drawKey(key, canvas, mContext.getResources().getDrawable(R.drawable.dark_key_bg), getResources().getColor(R.color.white));
                    }
                }
                else if(mKeyboardCurrentType == MainActivity.KeyboardType.KEYBOARD_123 || mKeyboardCurrentType == MainActivity.KeyboardType.KEYBOARD_123_TABLET)
                {
                    // The 123 layouts have no 97–122 range test, so any code not listed here falls
                    // to the dark background.
                    if(key.codes[0] == 10){
                        drawIconKey(key, canvas ,R.drawable.dark_key_bg);

                    } else if(key.codes[0] == -12) {
                        drawIconKey(key, canvas, R.drawable.dark_key_bg);

                    }
                    else if(key.codes[0] == 97 || key.codes[0] == 120 || key.codes[0] == 121){
                        drawKey(key,canvas, mContext.getResources().getDrawable(R.drawable.medium_key_bg), getResources().getColor(R.color.white));

                    }
                    else if (key.codes[0] == -11) {
                        drawKey(key,canvas,mContext.getResources().getDrawable(R.drawable.solve_button_bg),getResources().getColor(R.color.white));
                    } else if (isBetween(key.codes[0],48,57) || key.codes[0] == 46 || key.codes[0] == -100) {
                        drawKey(key, canvas ,mContext.getResources().getDrawable(R.drawable.light_key_bg),getResources().getColor(R.color.white));
                    } else {

                        drawKey(key, canvas, mContext.getResources().getDrawable(R.drawable.dark_key_bg),getResources().getColor(R.color.white));
                    }

                }
                else if(mKeyboardCurrentType == MainActivity.KeyboardType.KEYBOARD_LANDSCAPE || mKeyboardCurrentType == MainActivity.KeyboardType.KEYBOARD_LANDSCAPE_TABLET) {
                    // In landscape, 97, 120 and 121 have no branch of their own and so take the
                    // dark 97–122 background, while unlisted codes get the medium background
                    // rather than the dark one.
                    if(key.codes[0] == 10){
                        drawIconKey(key, canvas, R.drawable.medium_key_bg);
                    } else if(key.codes[0] == -12) {
                        drawIconKey(key, canvas, R.drawable.medium_key_bg);
                    } else if (key.codes[0] == -11) {
                        drawKey(key,canvas,mContext.getResources().getDrawable(R.drawable.solve_button_bg),getResources().getColor(R.color.white));
                    } else if (isBetween(key.codes[0],48,57) || key.codes[0] == 46 || key.codes[0] == -100) {
                        drawKey(key, canvas ,mContext.getResources().getDrawable(R.drawable.light_key_bg),getResources().getColor(R.color.white));
                    } else if (isBetween(key.codes[0],97,122) ||  key.codes[0] == -13) {
                        drawKey(key, canvas, mContext.getResources().getDrawable(R.drawable.dark_key_bg), getResources().getColor(R.color.white));
                    } else {
                        drawKey(key, canvas, mContext.getResources().getDrawable(R.drawable.medium_key_bg), getResources().getColor(R.color.white));
                    }
                }
            }
        }
    }

    /**
     * Inclusive at both ends: isBetween(57, 48, 57) is true.
     */
    public static boolean isBetween(int x, int lower, int upper) {
        return lower <= x && x <= upper;
    }

    /**
     * Paints the pressed look over the key's whole bounds, with the same label size and baseline
     * rules as drawKey but without setting the Roboto typeface.
     */
    private void drawPressedKey(Keyboard.Key key, Canvas canvas, int color) {
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.tapped_button_bg);
        drawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
        drawable.draw(canvas);
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        double size = 0.6;
        if(key.codes[0] == -11 || key.codes[0] == -16) {
            size = 0.54;
        }
        paint.setAntiAlias(true);
        paint.setTextSize((int)(key.height * size));
        paint.setColor(Color.WHITE);
        paint.setColor(color);
        int height = (int) (key.height * 0.75);
        canvas.drawText(key.label.toString(), key.x + (key.width / 2), (key.y + height), paint);
    }

    /**
     * Stretches the given background over the key's bounds, then centers key.label on it; the key
     * must have a label, since toString is called on it.
     */
    private void drawKey(Keyboard.Key key, Canvas canvas, Drawable drawable, int color) {
        drawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
        drawable.draw(canvas);
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        // Label height is 60% of the key height, or 54% for codes -11 and -16, so a 100 px key
        // gets 60 px or 54 px text.
        double size = 0.6;
        if(key.codes[0] == -11 || key.codes[0] == -16) {
            size = 0.54;
        }
        paint.setAntiAlias(true);
        paint.setTextSize((int)(key.height * size));
        paint.setTypeface(tf);
        paint.setColor(color);
        // The baseline sits at 75% of the key height from its top, e.g. 75 px down on a 100 px
        // key.
        int height = (int) (key.height * 0.75);
        canvas.drawText(key.label.toString(), key.x + (key.width / 2), (key.y +height), paint);
    }

    /**
     * Fills the key with the background, then draws key.icon as a square of side key.height
     * centered across the key's width; the key must have an icon.
     */
    private  void drawIconKey(Keyboard.Key key,Canvas canvas, int drawableResourceId){
        Drawable dr = mContext.getResources().getDrawable(drawableResourceId);
        dr.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
        dr.draw(canvas);

        // For a key at x 0 that is 200 wide and 80 high, the icon spans x 60 to 140 and the key's
        // full height.
        int x =key.x+(key.width-key.height)/2;
        int y= key.y;
        int width = x+key.height;
        int height = y+key.height;
        key.icon.setBounds(x,y,width,height);
        key.icon.draw(canvas);
    }

    /**
     * Marks code as pressed and repaints only the area of each key with that code through
     * invalidateKey; the pressed look stays until unhighlightPressedKey runs.
     */
    public void highlightPressedKey(int code) {
        List<Keyboard.Key> keys = this.getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {
            if(key.codes[0] == code) {
                pressedCode = code;
                invalidateKey(keys.indexOf(key));
            }
        }
    }

    public void unhighlightPressedKey(int code) {
        // Cleared before the repaint so that onDraw draws the key in its normal style again.
        pressedCode = 0;
        List<Keyboard.Key> keys = this.getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {
            if(key.codes[0] == code) {
                invalidateKey(keys.indexOf(key));
            }
        }
    }

    /**
     * Shows a brief press on every key with this code: the whole view redraws as pressed now, and
     * a Handler bound to the calling thread's Looper resets and redraws after 100 ms, so this must
     * be called on a thread with a Looper, such as the UI thread.
     */
    public void animateKeyPressWithCode(int code) {
        List<Keyboard.Key> keys = this.getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {
            if(key.codes[0] == code) {
                pressedCode = code;
                invalidate();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The reset clears whatever code is pressed at that moment, including one
                        // set by a later call.
                        pressedCode = 0;
                        invalidate();
                    }
                }, 100);
            }
        }
    }
}
