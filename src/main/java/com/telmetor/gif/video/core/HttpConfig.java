/*
 * Sends the list requests of two GIF feeds through OkGo's GET API, with query parameters, to a
 * caller's StringCallback. It also holds the mobile-browser user agent for callers to fetch with.
 * One shared instance serves all callers.
 */
package com.telmetor.gif.video.core;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

/**
 * The list APIs of the DuoWan and gif5 feeds, and the user agent the page scrapers send.
 */
public class HttpConfig {
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 8.0; Mobile) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/70.0 Mobile Safari/537.36";
    private static final String DUOWAN_LIST_URL = "http://tu.duowan.com/m/bxgif";
    private static final String GIF5_LIST_URL = "http://www.gif5.net/api/list";
    private static final HttpConfig INSTANCE = new HttpConfig();

    public static HttpConfig getInstance() {
        return INSTANCE;
    }

    public String getUserAgent() {
        return USER_AGENT;
    }

    public void requestDuoWanList(int offset, String random, StringCallback callback) {
        // Every request is tagged with the single shared instance, so OkGo can cancel all of them
        // together by that tag.
        OkGo.<String>get(DUOWAN_LIST_URL).tag(this)
                .params("offset", offset)
                .params("math", random)
                .execute(callback);
    }

    /**
     * The three values go out unchanged as the query parameters limit, pageLimit and timestamp.
     */
    public void requestGif5List(int limit, int pageLimit, String timestamp, StringCallback callback) {
        OkGo.<String>get(GIF5_LIST_URL).tag(this)
                .params("limit", limit)
                .params("pageLimit", pageLimit)
                .params("timestamp", timestamp)
                .execute(callback);
    }
}
