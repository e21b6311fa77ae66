/*
 * Adjusts an activity's status bar through the decor view's system UI flags and reports the bar's
 * height in pixels. A builder from with() collects the transparent and lightMode choices, and
 * apply() writes both in one pass. setLightStatusBar can also be called alone.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.fenvonix.lib_base.utils.Utils;

/**
 * Status bar height and icon colour.
 */
public final class StatusBarUtil {

    /**
     * Both flags are false until set, and apply() reads them when it runs, so the setters must
     * come before it.
     */
    public final Activity activity;
    public boolean transparent;
    public boolean lightMode;

    private StatusBarUtil(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarUtil with(Activity activity) {
        return new StatusBarUtil(activity);
    }

    public StatusBarUtil setTransparent(boolean transparent) {
        this.transparent = transparent;
        return this;
    }

    public StatusBarUtil setLightMode(boolean lightMode) {
        this.lightMode = lightMode;
        return this;
    }

    /**
     * A transparent bar lets the content run under it; light mode gives dark icons.
     */
    public void apply() {
        View decor = activity.getWindow().getDecorView();
        if (transparent) {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            // OR-ing into the current flags keeps whatever flags the decor view already had.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // Runs after the transparency step and re-reads the flags, so both sets survive. With
        // lightMode false it clears a light flag set earlier.
        setLightStatusBar(activity, lightMode);
    }

    public static int getStatusBarHeight() {
        return getStatusBarHeight(Utils.getApp());
    }

    public static int getStatusBarHeight(Context context) {
        // The height comes from the platform's own dimen resource. getIdentifier returns 0 when it
        // is missing, and then the height is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * dark: dark icons on a light bar.
     */
    public static void setLightStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Clearing with the inverted mask leaves every other flag as it was.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
