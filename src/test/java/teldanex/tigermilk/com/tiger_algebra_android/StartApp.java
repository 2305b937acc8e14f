/*
 * Starts MainActivity on a fixed 360 by 640 dp extra-high-density screen and prints the input
 * text, its focus and whether each main area is shown. It then draws the window into a bitmap and
 * saves it as a PNG. Native graphics mode makes the drawing produce real pixels.
 */
package teldanex.tigermilk.com.tiger_algebra_android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import teldanex.tigermilk.com.tiger_algebra_android.activities.MainActivity;

/**
 * Starts the app in its host here, as Android starts the launcher activity, prints what the main
 * screen shows and writes a screenshot to target/screenshot.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText input = (EditText) activity.findViewById(R.id.inputEitText);
        System.out.println("input text:       \"" + input.getText() + "\" (focused: " + input.isFocused() + ")");
        String[] names = {"keyboard pager", "landscape board", "result view", "history list", "handwriting area"};
        int[] ids = {R.id.vp_kayboard, R.id.customKBView, R.id.resultWebView, R.id.history_list, R.id.handwritingLayout};
        for (int i = 0; i < ids.length; i++) {
            // isShown also needs every parent to be visible, so an area inside a hidden container
            // prints as hidden.
            System.out.println(String.format("%-17s %s", names[i] + ":", activity.findViewById(ids[i]).isShown() ? "visible" : "hidden"));
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        // The target folder must already exist, because FileOutputStream does not create folders.
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot:       " + file.getAbsolutePath());
    }
}
