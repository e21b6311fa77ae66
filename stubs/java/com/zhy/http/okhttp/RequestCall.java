// Stand-in for the OkHttpUtils library (com.zhy.http.okhttp), not served by any registry here:
// only the members this app calls. Sends the built request through the OkHttpClient given to
// OkHttpUtils.initClient and answers the callback on Android's main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;

/** A request ready to send. */
public class RequestCall {

    private final Request.Builder requestBuilder;

    RequestCall(Request.Builder requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    /** Sends the request on the calling thread and hands back OkHttp's response. */
    public Response execute() throws IOException {
        return OkHttpUtils.getInstance().client().newCall(requestBuilder.build()).execute();
    }

    /**
     * Sends the request with OkHttp's enqueue. The callback hears on the main thread: inProgress
     * while a POST body is sent or a FileCallBack's body is read, then onResponse for a 2xx answer,
     * or onError for a failure or any other status. A call cancelled by tag is not answered.
     */
    public void execute(final Callback<?> callback) {
        // The id passed to every callback is always 0 here; OkHttpUtils takes it from the
        // builder's id(int), which this stub has no member for.
        final int id = 0;
        final Handler main = new Handler(Looper.getMainLooper());
        Request request = requestBuilder.build();
        final Call[] callRef = new Call[1];
        if (callback != null && request.body() != null) {
            RequestBody counted = new ProgressRequestBody(request.body(), main, callback, id, callRef);
            request = request.newBuilder().method(request.method(), counted).build();
        }
        final Call call = OkHttpUtils.getInstance().client().newCall(request);
        callRef[0] = call;
        // Unlike OkHttpUtils, the callback's onBefore and onAfter are never called around the
        // request here.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverError(main, call, callback, e, id);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    // A call cancelled by tag ends with no callback at all, here and in
                    // deliverError; OkHttpUtils instead reports the cancel to onError as an
                    // IOException.
                    if (call.isCanceled()) {
                        return;
                    }
                    // Success is judged by response.isSuccessful() alone; OkHttpUtils asks the
                    // callback's validateReponse, which a callback can override.
                    if (!response.isSuccessful()) {
                        deliverError(main, call, callback,
                                new IOException("request failed, response code " + response.code()), id);
                        return;
                    }
                    if (callback == null) {
                        return;
                    }
                    Response toParse = response;
                    if (callback instanceof FileCallBack && response.body() != null) {
                        toParse = response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), main, callback, id, call))
                                .build();
                    }
                    final Object result = callback.parseNetworkResponse(toParse, id);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!call.isCanceled()) {
                                deliverResponse(callback, result, id);
                            }
                        }
                    });
                } catch (Exception e) {
                    deliverError(main, call, callback, e, id);
                } finally {
                    response.close();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliverResponse(Callback<T> callback, Object result, int id) {
        callback.onResponse((T) result, id);
    }

    private static void deliverError(Handler main, final Call call, final Callback<?> callback,
                                     final Exception e, final int id) {
        if (callback == null || call.isCanceled()) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callback.onError(call, e, id);
                }
            }
        });
    }

    /** Posts inProgress to the main thread each time the whole percent changes. */
    private static final class ProgressReporter {
        private final Handler main;
        private final Callback<?> callback;
        private final int id;
        private int lastPercent = -1;

        ProgressReporter(Handler main, Callback<?> callback, int id) {
            this.main = main;
            this.callback = callback;
            this.id = id;
        }

        void report(long done, final long total, final Call call) {
            if (total <= 0) {
                return;
            }
            final float progress = Math.min(1f, done * 1f / total);
            int percent = (int) (progress * 100);
            if (percent == lastPercent) {
                return;
            }
            lastPercent = percent;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (call == null || !call.isCanceled()) {
                        callback.inProgress(progress, total, id);
                    }
                }
            });
        }
    }

    /** Counts the bytes of a request body as OkHttp writes it. */
    private static final class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final ProgressReporter reporter;
        private final Call[] callRef;

        ProgressRequestBody(RequestBody delegate, Handler main, Callback<?> callback, int id, Call[] callRef) {
            this.delegate = delegate;
            this.reporter = new ProgressReporter(main, callback, id);
            this.callRef = callRef;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    reporter.report(written, total, callRef[0]);
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }

    /** Counts the bytes of a response body as the callback reads it. */
    private static final class ProgressResponseBody extends ResponseBody {
        private final ResponseBody delegate;
        private final ProgressReporter reporter;
        private final Call call;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody delegate, Handler main, Callback<?> callback, int id, Call call) {
            this.delegate = delegate;
            this.reporter = new ProgressReporter(main, callback, id);
            this.call = call;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                final long total = contentLength();
                source = Okio.buffer(new ForwardingSource(delegate.source()) {
                    private long read;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n = super.read(sink, byteCount);
                        if (n > 0) {
                            read += n;
                            reporter.report(read, total, call);
                        }
                        return n;
                    }
                });
            }
            return source;
        }
    }
}
