package com.telmetor.gif.video.test;

import android.graphics.Bitmap;

public class ArgbToYuvConverter {

    /**
     * convert argb data to yuv data
     *
     * @param inputWidth  width of the bitmap area to read
     * @param inputHeight height of the bitmap area to read
     * @param scaled      source bitmap
     * @return yuv data
     */
    public byte[] toYuv(int inputWidth, int inputHeight, Bitmap scaled) {
        int[] argb = new int[inputWidth * inputHeight];
        // A stride of inputWidth reads the top-left inputWidth x inputHeight area; the bitmap must
        // be at least that large.
        scaled.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);
        return argbToYuv(argb, inputWidth, inputHeight);
    }

    /**
     * @param argb   source image pixels
     * @param width  source image width
     * @param height source image height
     * @return yuv data
     */
    public byte[] argbToYuv(int[] argb, int width, int height) {

        // Full-size luma plane plus one chroma pair per 2x2 block, e.g. 320x240 gives 76800 +
        // 38400 = 115200 bytes.
        int requiredCapacity = width * height * 3 / 2;
        byte[] data = new byte[requiredCapacity];
        int frameSize = width * height;

        int Y, U, V;
        int R, G, B;  //RGB各8
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                //假设位图的像素pixels数组中像素点排列是这样的，
                //第一行的RGBRGBRGB，第二行的RGBRGBRGB，以此类推
                //每个像素点的ARGB值，范围值0-255
                index = j * width + i;
                int rgba = argb[index] & 0x00ffffff;

                R = (rgba >> 16) & 0xFF;
                G = (rgba >> 8) & 0xFF;
                B = (rgba) & 0xFF;

                // RGB 转换 YCbCr
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                // Luma is kept in 16..255 and chroma in 0..255 so the byte casts below cannot
                // wrap.
                Y = Y < 16 ? 16 : (Y > 255 ? 255 : Y);
                U = U < 0 ? 0 : (U > 255 ? 255 : U);
                V = V < 0 ? 0 : (V > 255 ? 255 : V);

                //每四个像素中选择一个像素，01,01，10,10,间隔选取
                data[index] = (byte) Y;
                // All four pixels of a 2x2 block write the same U,V pair, so the last one written
                // wins; width and height must be even.
                data[frameSize + (j >> 1) * width + (i & ~1)+0] = (byte) U;
                data[frameSize + (j >> 1) * width + (i & ~1)+1] = (byte) V;
            }
        }
        return data;
    }

}
