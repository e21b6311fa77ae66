// Stand-in for the OkHttpUtils library (com.zhy.http.okhttp), not served by any registry here:
// only the members this app calls.
package com.zhy.http.okhttp.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** Writes the response body to destDir/destName and answers that file. */
public abstract class FileCallBack extends Callback<File> {

    private final String destDir;
    private final String destName;

    public FileCallBack(String destDir, String destName) {
        this.destDir = destDir;
        this.destName = destName;
    }

    @Override
    public File parseNetworkResponse(Response response, int id) throws Exception {
        File dir = new File(destDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make folder " + dir);
        }
        File file = new File(dir, destName);
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("response has no body");
        }
        // Unlike the library's FileCallBack, the copy never calls inProgress, so no download
        // progress is reported.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A broken or cancelled download leaves no half-written file behind.
            file.delete();
            throw e;
        }
        return file;
    }
}
