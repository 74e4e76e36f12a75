/*
 * Two nested shapes, a and b, with the same three fields each: an image name, a short URL and a
 * thumbnail URL.
 */
package com.telmetor.gif.video.bean.gif5;

public class GIF5Result {
    public AInfo a;
    public BInfo b;
    public static class AInfo {
        public String image_name;
        public String image_shorturl;
        public String image_thumb_url;
    }

    public static class BInfo {
        public String image_name;
        public String image_shorturl;
        public String image_thumb_url;
    }
}
