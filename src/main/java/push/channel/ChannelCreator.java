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
    @TargetApi(26)
    public final boolean createChannel(final Context context, final String name, final String channelName, final int importance) {
        if (context == null) {
            return false;
        }
        final NotificationManager systemService = (NotificationManager)context.getSystemService("notification");
        if (systemService == null) {
            return false;
        }
        systemService.createNotificationChannel(new NotificationChannel(name, channelName, importance));
        return true;
    }
    
    public void createDefaultChannel(final Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                if (PushConfig.getInstance().isDefaultChannelCreated()) {
                    return;
                }
                String channelName;
                final String defaultName = channelName = context.getString(R.string.system_default_channel);
                if (TextUtils.isEmpty(defaultName)) {
                    channelName = "System Default Channel";
                }
                PushConfig.getInstance().setDefaultChannelCreated(createChannel(context, "Heytap PUSH", channelName, 3));
            }
        });
    }
}
