/*
 * Holds the input GIF path and the output video path for one conversion.
 */
package com.telmetor.gif.video.bean;

public class GIF2VideoParams {
    public String gifPath;
    public String outputVideoPath;
}
