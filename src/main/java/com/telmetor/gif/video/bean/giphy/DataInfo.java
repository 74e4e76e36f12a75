package com.telmetor.gif.video.bean.giphy;

/**
 * One GIF of a Giphy response, with the URLs of its small preview and its original.
 */
public class DataInfo {
    private Images images;

    public Images getImages() {
        return images;
    }

    public static class Images {
        private Image preview_gif;
        private Image original;

        public Image getPreview_gif() {
            return preview_gif;
        }

        public Image getOriginal() {
            return original;
        }
    }

    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
