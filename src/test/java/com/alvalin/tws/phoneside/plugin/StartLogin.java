/*
 * Opens the plugin's login screen as the host does: it sets the global app context, initialises
 * AccountManager, and then builds whichever activity the manifest registers for the LOGIN action.
 * start() is shared by the other tests as their setup. Run as a test, it also walks the visible
 * view tree to print its texts and draws the window into a PNG. NATIVE graphics mode makes the
 * drawing produce real pixels.
 */
package com.alvalin.tws.phoneside.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.phoneside.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn test -Dtest=StartLogin): does the host's part, opens the login
 * screen by its LOGIN action, prints the texts it shows and writes target/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLogin {
    /**
     * The action that the package manager resolves to the login activity, so no class is named in
     * the test.
     */
    public static final String ACTION_LOGIN = "com.tencent.tws.gdevicemanager.action.LOGIN";

    /** What the host does before any screen, then the screen that answers the intent. */
    public static <T extends Activity> T start(Intent intent) throws Exception {
        // Set before init and before any activity is built, the same order the host follows.
        GlobalObj.g_appContext = RuntimeEnvironment.getApplication();
        AccountManager.getInstance().init();
        // Resolved through the package manager, so the manifest's intent filter is tested too; if
        // nothing matches, resolveActivity gives null and this line throws.
        String name = GlobalObj.g_appContext.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(name);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs work that the activity posted during setup, so callers see the screen fully shown.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static void texts(View view, StringBuilder out) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so only shown strings are printed, one per line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Activity activity = start(new Intent(ACTION_LOGIN));
        View decor = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder();
        texts(decor, out);
        System.out.println(activity.getClass().getSimpleName() + " shows:\n" + out);
        // The decor view has its laid-out size after setup(), and that size is used for the
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project root under mvn, so
        // the target folder must already exist.
        try (FileOutputStream png = new FileOutputStream("target/login.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screenshot: target/login.png");
    }
}
