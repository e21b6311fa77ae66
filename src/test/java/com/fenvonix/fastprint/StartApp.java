/*
 * Runs the app from its launcher activity against PrintServiceStub and reports what the screens
 * show. It builds the splash, accepts the agreement dialog if one is showing, and builds the
 * activity the splash started from its intent. It then selects each tab and prints the visible
 * texts, and lays out and draws the window to a PNG. The stub is stopped in the finally block,
 * even when a step fails.
 */
package com.fenvonix.fastprint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvonix.fastprint.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubserver.PrintServiceStub;

/**
 * Starts the app as a user opens it: the stand-in print service on 127.0.0.1, the launcher
 * activity, the privacy agreement accepted, then the main screen. Prints the texts on the screen
 * and saves a picture of it to target/start-screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PrintServiceStub server = new PrintServiceStub().startForApp();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Advances the looper's clock one second, so work the splash posts with a delay has
            // run before the dialog and the next activity are looked for.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Dialog agreement = ShadowDialog.getLatestDialog();
            // No dialog, or one already dismissed, skips this step, and the test goes straight to
            // the next activity.
            if (agreement != null && agreement.isShowing()) {
                System.out.println("[agreement] " + ((TextView) agreement.findViewById(R.id.content_text)).getText());
                agreement.findViewById(R.id.right_button).performClick();
            }
            // Null if the splash started nothing, and the next line then throws.
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The class is loaded from the intent's component name, and the same intent is passed
            // in so the new activity gets its extras.
            Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
            View root = main.getWindow().getDecorView();
            System.out.println("[screen] " + main.getClass().getSimpleName());
            android.widget.RadioGroup tabs = main.findViewById(R.id.main_tabs);
            // Tabs are walked from last to first, so the first tab is the one selected when the
            // picture is taken.
            for (int i = tabs.getChildCount() - 1; i >= 0; i--) {
                tabs.check(tabs.getChildAt(i).getId());
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                System.out.println("[tab] " + ((TextView) tabs.getChildAt(i)).getText());
                printTexts(root);
            }
            // A fixed 1080 by 1920 size is used here, not the display metrics that AppTest.layOut
            // uses.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            // NATIVE graphics mode gives the canvas real pixels to draw into.
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the target folder must exist or
            // the stream cannot be opened.
            File out = new File("target/start-screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("[picture] " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    static void printTexts(View view) {
        // INVISIBLE and GONE views are skipped with all their children; only the view's own flag
        // is checked.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are printed depth-first in child order, and empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[text] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
