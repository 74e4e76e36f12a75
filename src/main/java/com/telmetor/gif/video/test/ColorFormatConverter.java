/*
 * Rearranges the chroma bytes of a YUV 4:2:0 frame whose chroma follows the luma as interleaved
 * byte pairs. For a semi-planar target it swaps each pair in place; for a planar target it splits
 * the pairs into two consecutive quarter-size planes. It can also move the chroma behind a gap of
 * padding bytes. setSize fixes frameSize and the sizes that convert compares, and setColorFormat
 * or setPlanar picks the branch. When the source and destination sizes differ, convert returns the
 * input unchanged. Otherwise it changes the input array in place, and with padding it returns
 * outBuffer, which the next call overwrites.
 */
package com.telmetor.gif.video.test;

import android.media.MediaCodecInfo;

public class ColorFormatConverter {
    private int srcWidth;
    private int srcHeight;
    private int dstWidth;
    private int dstHeight;

    private int frameSize;
    private boolean planar;
    private boolean vFirst=false;
    // padding inserted between the luma and chroma planes
    private int padding=0;
    /**
     * Scratch and output array, reallocated whenever its length differs from
     * srcHeight*3*srcWidth/2 + padding; for example, 320x240 with no padding needs 115200 bytes.
     */
    private byte[] outBuffer=null;

    /**
     * @param srcWidth the frame width of input bytes
     */
    public void setSrcWidth(int srcWidth) {
        // Setting a width different from the one passed to setSize makes the sizes differ, so
        // convert then returns its input untouched.
        this.srcWidth = srcWidth;
    }

    public void setSize(int w,int h) {
        srcHeight=h;
        srcWidth=w;
        dstHeight=h;
        dstWidth=w;
        // Luma byte count; the chroma takes the next frameSize/2 bytes, for example 76800 and
        // 38400 for 320x240.
        frameSize=dstWidth*dstHeight;
    }

    /**
     * @param isPlanar whether the color format is planar or interleaved by chroma
     */
    public void setPlanar(boolean isPlanar) {
        this.planar = isPlanar;
    }

    /**
     * @param input the raw YUV420 frame bytes
     * @return the correct format byte[] for the encoder
     */
    public byte[] convert(byte[] input) {
        byte[] output = input;
        if (outBuffer == null || outBuffer.length != srcHeight * 3 * srcWidth / 2 + padding)
            outBuffer = new byte[srcHeight * 3 * srcWidth / 2 + padding];

        if (!planar) {
            if (srcHeight != dstHeight || srcWidth != dstWidth) {
            }  //not support
            else {
                output = input;
                // Swaps each adjacent chroma byte pair in place, using outBuffer[0] as the
                // temporary, so the caller's array itself is changed.
                if (!vFirst) {
                    for (int i = frameSize; i < frameSize + frameSize / 2; i += 2) {
                        outBuffer[0] = input[i + 1];
                        input[i + 1] = input[i];
                        input[i] = outBuffer[0];
                    }
                }

                // Luma goes to the start and chroma to frameSize + padding, so the gap keeps
                // whatever bytes outBuffer already held.
                if (padding > 0) {
                    System.arraycopy(input, 0, outBuffer, 0, frameSize);
                    System.arraycopy(input, frameSize, outBuffer, frameSize + padding, frameSize / 2);
                    output = outBuffer;
                }
            }
        } else if (srcHeight != dstHeight || srcWidth != dstWidth) {
        }  // not support

        else {
            if (!vFirst) {
                // Odd-offset chroma bytes fill the first quarter-frame plane and even-offset bytes
                // the second; for example, with frameSize 16, input bytes 17, 19, 21, 23 go to
                // outBuffer 0..3 and 16, 18, 20, 22 go to 4..7.
                for (int i = 0; i < frameSize / 4; i++) {
                    outBuffer[i] = input[frameSize + i * 2 + 1];
                    outBuffer[frameSize / 4 + i] = input[frameSize + i * 2];
                }
            } else {
                // Same split, with the even-offset bytes first.
                for (int i = 0; i < frameSize / 4; i++) {
                    outBuffer[i] = input[frameSize + i * 2];
                    outBuffer[frameSize / 4 + i] = input[frameSize + i * 2 + 1];
                }
            }
            if (padding == 0) {
                // Writes the two planar chroma planes back over the interleaved chroma in the
                // input array.
                System.arraycopy(outBuffer, 0, input, frameSize, frameSize / 2);
                output = input;
            } else {
                // The chroma is moved to its padded place before the luma is copied in, because
                // the luma copy overwrites outBuffer from 0 to frameSize, where the split chroma
                // sits.
                System.arraycopy(outBuffer, 0, outBuffer, frameSize + padding, frameSize / 2);
                System.arraycopy(input, 0, outBuffer, 0, frameSize);
                output = outBuffer;
            }
        }
        return output;
    }

    /**
     * @param srcHeight the frame height of input bytes
     */
    public void setSrcHeight(int srcHeight) {
        this.srcHeight = srcHeight;
    }

    /**
     * @param padding padding inserted between the luma and chroma planes
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setColorFormat(int colorFormat) {
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                setPlanar(true);
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                setPlanar(false);
                break;
            // Any other format leaves planar as it was.
            default:
        }
    }
}
