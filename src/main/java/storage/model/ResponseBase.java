/*
 * Carries response headers, the HTTP method, a request id and a truncated flag for the models
 * built on it.
 */
package storage.model;

import com.obs.services.model.HttpMethodEnum;

import java.util.HashMap;

public class ResponseBase {
    /**
     * Created with the object, so getHeaders returns a usable map unless the public field is
     * reassigned.
     */
    public HashMap<String, String> headers = new HashMap<>();
    public HttpMethodEnum method;
    public String requestId;
    public boolean truncated;

    public ResponseBase() {
    }

    public String getRequestId() {
        return this.requestId;
    }

    public HttpMethodEnum getMethod() {
        return this.method;
    }

    public HashMap<String, String> getHeaders() {
        return this.headers;
    }

    public boolean isTruncated() {
        return this.truncated;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
