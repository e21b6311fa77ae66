/*
 * Creates the default notification channel once on Android O and later. The work runs through
 * ThreadHelper, and the outcome is recorded in PushConfig so later calls return early.
 */
package push.channel;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fenvonix.fastprint.R;

import pushutil.PushConfig;
import pushutil.ThreadHelper;

public class ChannelCreator
{
    @TargetApi(Build.VERSION_CODES.O)
    public final boolean createChannel(final Context context, final String channelId, final String channelName, final int importance) {
        if (context == null) {
            return false;
        }
        final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return false;
        }
        notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, importance));
        return true;
    }
    
    public void createDefaultChannel(final Context context) {
        // Notification channels exist only from Android O, so older versions do nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is set from createChannel's result. A false result leaves it clear, so
                // the next call tries again.
                if (PushConfig.getInstance().isDefaultChannelCreated()) {
                    return;
                }
                String channelName = context.getString(R.string.system_default_channel);
                // Falls back to a fixed English name when the resource string is empty.
                if (TextUtils.isEmpty(channelName)) {
                    channelName = "System Default Channel";
                }
                PushConfig.getInstance().setDefaultChannelCreated(createChannel(context, "Heytap PUSH", channelName, NotificationManager.IMPORTANCE_DEFAULT));
            }
        });
    }
}
