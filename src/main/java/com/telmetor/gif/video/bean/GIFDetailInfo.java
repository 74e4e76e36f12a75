/*
 * Describes a GIF by a local path plus display and download URLs; it is usable when sdPath or
 * gifDisplayUrl is non-empty, and local when sdPath is.
 */
package com.telmetor.gif.video.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class GIFDetailInfo implements Serializable {

    public String sdPath;
    public String gifDisplayUrl;
    public String gifDownloadUrl;

    public boolean isEnable(){
        return !TextUtils.isEmpty(sdPath) || !TextUtils.isEmpty(gifDisplayUrl);
    }

    public boolean isLocal(){
        return !TextUtils.isEmpty(sdPath);
    }

}
