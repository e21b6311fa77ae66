// Stand-in for the OkHttpUtils library (com.zhy.http.okhttp), not served by any registry here:
// only the members this app calls.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/** What a request answers: called on Android's main thread, except parseNetworkResponse. */
public abstract class Callback<T> {

    /** Turns a 2xx response into the result; runs on OkHttp's thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onResponse(T response, int id);

    /** A failed connection, a non-2xx status (the message carries the code) or a failed parse. */
    public abstract void onError(Call call, Exception e, int id);

    /** Upload progress of a POST body, or download progress for a FileCallBack: 0 to 1 of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }
}
