// Stand-in for the OkHttpUtils library (com.zhy.http.okhttp), not served by any registry here:
// only the members this app calls.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** Answers the response body as text. */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        ResponseBody body = response.body();
        // A missing body gives an empty string here, where the library calls string() on the body
        // unchecked.
        return body == null ? "" : body.string();
    }
}
