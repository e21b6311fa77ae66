// Stand-in for the UpdateAppUtils library (update.UpdateAppUtils), not served by any registry here:
// only the members this app calls. update() shows an AlertDialog with the title and content it was
// given; no download runs.
package update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import model.UiConfig;
import model.UpdateConfig;

/** Builds and shows the "new version" dialog over the Activity in front. */
public class UpdateAppUtils {

    private static final String TAG = "UpdateAppUtils";

    private static WeakReference<Activity> front = new WeakReference<>(null);
    private static WeakReference<Application> tracked = new WeakReference<>(null);

    private String apkUrl;
    private CharSequence title = "";
    private CharSequence content = "";
    private UpdateConfig updateConfig = new UpdateConfig();
    private UiConfig uiConfig = new UiConfig();

    private UpdateAppUtils() {
    }

    /** Starts following which Activity is in front, for the dialog to show over. */
    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (!(app instanceof Application) || tracked.get() == app) {
            return;
        }
        tracked = new WeakReference<>((Application) app);
        front = new WeakReference<>(null);
        ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                front = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (front.get() == activity) {
                    front = new WeakReference<>(null);
                }
            }
        });
    }

    /** A new update each time, to be filled in and shown. */
    public static UpdateAppUtils getInstance() {
        // Each call gives a fresh object here, while the library's getInstance returns one shared
        // instance, so settings never carry over between calls.
        return new UpdateAppUtils();
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public UpdateAppUtils updateTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public UpdateAppUtils updateContent(CharSequence content) {
        this.content = content;
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig config) {
        if (config != null) {
            this.updateConfig = config;
        }
        return this;
    }

    public UpdateAppUtils uiConfig(UiConfig config) {
        if (config != null) {
            this.uiConfig = config;
        }
        return this;
    }

    /** Shows the dialog on the main thread over the Activity in front (none: nothing shows). */
    public void update() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
        }
    }

    private void show() {
        Activity activity = front.get();
        // With no resumed Activity the offer is dropped here; the library instead opens its own
        // Activity to show the dialog.
        if (activity == null || activity.isFinishing()) {
            Log.w(TAG, "no Activity in front to show the update dialog over (was init called?)");
            return;
        }
        Log.i(TAG, "update offered: " + apkUrl);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, 0);
        if (uiConfig.getTitleTextSize() != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, uiConfig.getTitleTextSize());
        }
        if (uiConfig.getTitleTextColor() != null) {
            titleView.setTextColor(uiConfig.getTitleTextColor());
        }
        boolean force = updateConfig.isForce();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setCustomTitle(titleView)
                .setMessage(content)
                .setCancelable(!force)
                .setPositiveButton("立即更新", null);
        if (!force) {
            CharSequence cancel = uiConfig.getCancelBtnText() != null ? uiConfig.getCancelBtnText() : "取消";
            builder.setNegativeButton(cancel, null);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        Button update = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (update != null && uiConfig.getUpdateBtnBgRes() != null) {
            update.setBackgroundResource(uiConfig.getUpdateBtnBgRes());
        }
        Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (cancel != null) {
            if (uiConfig.getCancelBtnTextColor() != null) {
                cancel.setTextColor(uiConfig.getCancelBtnTextColor());
            }
            if (uiConfig.getCancelBtnBgRes() != null) {
                cancel.setBackgroundResource(uiConfig.getCancelBtnBgRes());
            }
        }
    }
}
