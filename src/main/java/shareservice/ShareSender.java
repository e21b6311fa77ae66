/*
 * send walks the entries once, turning each path into a Uri, taking the subject from the first
 * usable entry and gathering links; it then builds one send intent, wraps it in a chooser and
 * starts it.
 */
package shareservice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sharemodel.ShareEntry;

/**
 * Hands files to other apps through Android's share sheet (ACTION_SEND, or ACTION_SEND_MULTIPLE
 * for several). Links to shared copies go along as the text.
 */
public class ShareSender {

    /** False when there is nothing to share or no app takes the share. */
    public static boolean send(Context context, List<ShareEntry> entries) {
        if (context == null || entries == null || entries.isEmpty()) {
            return false;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        StringBuilder links = new StringBuilder();
        String subject = null;
        for (ShareEntry entry : entries) {
            // An entry without a path adds no Uri, no subject and no link.
            if (TextUtils.isEmpty(entry.filePath)) {
                continue;
            }
            // Anything containing :// is parsed as a Uri as it stands; a bare path becomes a file
            // Uri.
            uris.add(entry.filePath.contains("://") ? Uri.parse(entry.filePath) : Uri.fromFile(new File(entry.filePath)));
            if (subject == null) {
                subject = !TextUtils.isEmpty(entry.fileName) ? entry.fileName : new File(entry.filePath).getName();
            }
            if (!TextUtils.isEmpty(entry.sharedUrl)) {
                // Links go one per line, with no newline before the first.
                if (links.length() > 0) links.append('\n');
                links.append(entry.sharedUrl);
            }
        }
        // Every entry lacked a path.
        if (uris.isEmpty()) {
            return false;
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // A wildcard type, which covers entries of any kind.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (links.length() > 0) {
            intent.putExtra(Intent.EXTRA_TEXT, links.toString());
        }
        // Lets the receiving app read content Uris passed in the stream.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            // Starting from a context that isn't an Activity needs a new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
