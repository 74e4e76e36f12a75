package com.telmetor.gif.video.core;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

/**
 * Giphy's trending endpoint.
 */
public class GiphyClient {
    // Giphy API key: set your own here (it ships empty, and Giphy then answers with an error)
    private static final String API_KEY = "";
    private static final String TRENDING_URL = "http://api.giphy.com/v1/gifs/trending";
    private static final GiphyClient INSTANCE = new GiphyClient();

    public static GiphyClient getInstance() {
        return INSTANCE;
    }

    public void fetchTrending(int offset, int limit, StringCallback callback) {
        OkGo.<String>get(TRENDING_URL).tag(this)
                .params("api_key", API_KEY)
                .params("offset", offset)
                .params("limit", limit)
                .execute(callback);
    }
}
