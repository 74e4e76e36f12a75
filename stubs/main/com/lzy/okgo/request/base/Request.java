// Stand-in for OkGo's base Request (com.lzy.okgo, not served by the registry): runs requests on OkHttp 3.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class Request<T, R extends Request> {

    // One client for all requests; default settings, so the system proxy properties apply.
    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected final String url;
    protected Object tag;
    protected final Map<String, String> params = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    protected abstract okhttp3.Request buildRequest(HttpUrl httpUrl);

    public void execute(final AbsCallback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        callback.onStart(this);

        okhttp3.Request request;
        try {
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            request = buildRequest(builder.build());
        } catch (Exception e) {
            deliver(mainHandler, callback, Response.<T>error(e));
            return;
        }

        // Calls go through OkHttp's default client with its 10-second timeouts, whereas OkGo's own
        // default client sets 60-second ones.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(mainHandler, callback, Response.<T>error(e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response rawResponse) {
                Response<T> result;
                try {
                    if (!rawResponse.isSuccessful()) {
                        throw new IOException("HTTP " + rawResponse.code() + " for " + call.request().url());
                    }
                    result = Response.success(callback.convertResponse(rawResponse));
                } catch (Throwable t) {
                    result = Response.error(t);
                } finally {
                    rawResponse.close();
                }
                deliver(mainHandler, callback, result);
            }
        });
    }

    private static <T> void deliver(Handler handler, final AbsCallback<T> callback,
                                    final Response<T> response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (response.getException() == null) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(response);
                    }
                } finally {
                    callback.onFinish();
                }
            }
        });
    }
}
