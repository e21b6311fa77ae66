// Stand-in for the OkHttpUtils library (com.zhy.http.okhttp), not served by any registry here:
// only the members this app calls. The part the GET and POST builders share.
package com.zhy.http.okhttp;

import java.util.LinkedHashMap;
import java.util.Map;

/** url, tag, headers and params, kept in the order they were added. */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    String url;
    Object tag;
    final Map<String, String> headers = new LinkedHashMap<>();
    final Map<String, String> params = new LinkedHashMap<>();

    OkHttpRequestBuilder() {
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T url(String url) {
        this.url = url;
        return self();
    }

    /** The tag that OkHttpUtils.cancelTag matches. */
    public T tag(Object tag) {
        this.tag = tag;
        return self();
    }

    /** A header with a null value is left out. */
    public T addHeader(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
        return self();
    }

    /** A param with a null value is left out. */
    public T addParams(String name, String value) {
        if (name != null && value != null) {
            params.put(name, value);
        }
        return self();
    }

    public abstract RequestCall build();
}
