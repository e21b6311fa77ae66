// Stand-in for the OkHttpUtils library (com.zhy.http.okhttp), not served by any registry here:
// only the members this app calls.
package com.zhy.http.okhttp;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** A GET request: the params go into the query string. */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    GetBuilder() {
    }

    @Override
    public RequestCall build() {
        if (url == null) {
            throw new IllegalArgumentException("url is null");
        }
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("not an http(s) url: " + url);
        }
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            urlBuilder.addQueryParameter(p.getKey(), p.getValue());
        }
        Request.Builder request = new Request.Builder().url(urlBuilder.build()).get().tag(tag);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            request.addHeader(h.getKey(), h.getValue());
        }
        return new RequestCall(request);
    }
}
