/*
 * Holds the JSON reply that DuoWanFragment reads with Gson; only html and offset are read there.
 */
package com.telmetor.gif.video.bean.duowan;

public class DWData {
    public String html;
    public boolean enabled;
    public boolean more;
    public int offset;
}
