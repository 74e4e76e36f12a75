/*
 * Mutable record of an image file: display name, absolute path, size and last-modified value, with
 * a getter and a setter for each and a toString that lists all four.
 */
package com.telmetor.gif.video.bean;

public class GifImage {
    private String displayName;
    private String absolutePath;
    private long size;
    private long lastModified;

    /**
     * Leaves both strings null and both numbers zero until the setters fill them in.
     */
    public GifImage() {
    }

    public GifImage(String displayName, String absolutePath, long size, long lastModified) {
        this.displayName = displayName;
        this.absolutePath = absolutePath;
        this.size = size;
        this.lastModified = lastModified;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getSize() {
        return size;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        // Each string is wrapped in single quotes, so a null field prints as 'null'.
        return "GifImage{" +
                "displayName='" + displayName + '\'' +
                ", absolutePath='" + absolutePath + '\'' +
                ", size=" + size +
                ", lastModified=" + lastModified +
                '}';
    }
}
