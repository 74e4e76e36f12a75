/*
 * One list entry with a description, a link and two image URLs, filled by the list fragments from
 * scraped HTML.
 */
package com.telmetor.gif.video.bean.page;

import android.text.TextUtils;

/**
 * 页面的简单描述
 *
 */
public class NodePage {
    public String desc;
    public String link;
    public String gifDisplay;
    public String imgDisplay;

    public NodePage() {
    }


    public NodePage(String link, String gifDisplay, String imgDisplay) {
        this.link = link;
        this.gifDisplay = gifDisplay;
        this.imgDisplay = imgDisplay;
    }

    /**
     * imgDisplay wins when it is non-empty; otherwise gifDisplay is returned as is, which may be
     * null.
     */
    public String getDisplayUrl() {
        if (!TextUtils.isEmpty(imgDisplay)) {
            return imgDisplay;
        }
        return gifDisplay;
    }

}
