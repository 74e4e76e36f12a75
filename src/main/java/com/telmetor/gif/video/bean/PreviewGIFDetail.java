/*
 * Adds a text description to the GIF detail fields; GXGFragment fills it from alt text and
 * Gif5Fragment from image_name.
 */
package com.telmetor.gif.video.bean;

import java.io.Serializable;

public class PreviewGIFDetail extends GIFDetailInfo implements Serializable {
    public String desc;//image_name
}
