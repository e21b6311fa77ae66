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
        // With no config only the package and path are sent; otherwise every config field is
        // copied, with null in the sixth argument.
        if (shareConfig == null) {
            ShareEntry entry = new ShareEntry(fromPackage, filePath);
            list.add(entry);
        } else {
            long expired = shareConfig.getExpired();
            String ext = shareConfig.getExt();
            long fileSize = shareConfig.getFileSize();
            String sharedUrl = shareConfig.getSharedUrl();
            String md5 = shareConfig.getMd5();
            ShareEntry entry = new ShareEntry(expired, fromPackage, ext, fileSize, filePath, null, sharedUrl, md5);
            list.add(entry);
        }
        return ShareSender.send(context, list);
    }
}
