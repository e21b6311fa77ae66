/*
 * Wraps one file in a ShareEntry tagged with the calling app's package name, hands that one-entry
 * list to ShareSender and returns its result.
 */
package sharing;

import android.content.Context;

import sharemodel.ShareConfig;
import sharemodel.ShareEntry;

import java.util.ArrayList;
import java.util.List;

import shareservice.ShareSender;

public class ShareHelper {

    /**
     * 发起分享
     *
     * @param filePath    分享的文件路径
     */
    public static boolean sendShare(Context context, String filePath, ShareConfig shareConfig) {
        List<ShareEntry> list = new ArrayList<>();
        String fromPackage = context.getPackageName();
        // A null config sends only the package and path. Otherwise the expiry, extension, size,
        // URL and md5 come from the config, and the one remaining argument is passed as null.
        if (shareConfig == null) {
            list.add(new ShareEntry(fromPackage, filePath));
        } else {
            list.add(new ShareEntry(shareConfig.getExpired(), fromPackage, shareConfig.getExt(), shareConfig.getFileSize(),
                    filePath, null, shareConfig.getSharedUrl(), shareConfig.getMd5()));
        }
        return ShareSender.send(context, list);
    }
}
