// Stand-in for OkGo's AbsCallback (com.lzy.okgo, not served by the registry): request result hooks.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

@SuppressWarnings("rawtypes")
public abstract class AbsCallback<T> {

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        Throwable e = response.getException();
        if (e != null) {
            Log.w("OkGo", "request failed", e);
        }
    }

    public void onFinish() {
    }

    public void downloadProgress(Progress progress) {
    }

    /** Runs on the worker thread; turns the raw response into the result. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}
