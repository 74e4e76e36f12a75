/*
 * Integer codes for page sources; HNFragment passes HN to OnePageActivity together with each link.
 */
package com.telmetor.gif.video.bean.page;

public final class PageType {
    public static final int DUO_WAN = 0;
    public static final int HN = 1;//http://hnbang.com/page/1

}
