package com.telmetor.gif.video.bean.giphy;

import java.util.List;

/**
 * Gson target for Giphy's trending response: the GIFs and the status in meta.
 */
public class GiphyResult {
    private List<DataInfo> data;
    private Meta meta;

    public List<DataInfo> getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }

    public static class Meta {
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
