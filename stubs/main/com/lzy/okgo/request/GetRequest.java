// Stand-in for OkGo's GetRequest (com.lzy.okgo, not served by the registry): a plain HTTP GET.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request buildRequest(HttpUrl httpUrl) {
        return new okhttp3.Request.Builder().url(httpUrl).tag(tag).get().build();
    }
}
