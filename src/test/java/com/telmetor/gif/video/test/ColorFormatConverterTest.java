/*
 * Checks that ColorFormatConverter leaves the 16 luma bytes of a 4x4 frame where they are and
 * reorders its V,U chroma pairs: into U,V pairs for the semi-planar formats, or into a U plane
 * followed by a V plane for the planar ones. For the packed formats, the chroma is expected after
 * a gap of padding bytes.
 */
package com.telmetor.gif.video.test;

import static org.junit.Assert.assertArrayEquals;

import android.media.MediaCodecInfo.CodecCapabilities;

import org.junit.Test;

import java.util.Arrays;

public class ColorFormatConverterTest {
    // A 4x4 frame: luma 0..15, then four chroma pairs V,U as a camera gives them (V 1x, U 2x).
    private static final byte[] CHROMA_IN = {10, 20, 11, 21, 12, 22, 13, 23};
    /**
     * The expected semi-planar chroma is the same four pairs, each swapped to U,V.
     */
    private static final byte[] SEMI_PLANAR = {20, 10, 21, 11, 22, 12, 23, 13};
    /**
     * The expected planar chroma is all four U values, then all four V values.
     */
    private static final byte[] PLANAR = {20, 21, 22, 23, 10, 11, 12, 13};

    /**
     * Builds 24 bytes (luma 0..15, then the 8 chroma bytes) and applies size, padding and colour
     * format before converting. It asserts the first 16 output bytes equal the input luma, then
     * returns only what follows the gap.
     */
    private static byte[] convert(int colorFormat, int padding) {
        byte[] frame = new byte[24];
        for (int i = 0; i < 16; i++) {
            frame[i] = (byte) i;
        }
        System.arraycopy(CHROMA_IN, 0, frame, 16, 8);
        ColorFormatConverter converter = new ColorFormatConverter();
        converter.setSize(4, 4);
        converter.setPadding(padding);
        converter.setColorFormat(colorFormat);
        byte[] out = converter.convert(frame);
        assertArrayEquals(Arrays.copyOf(frame, 16), Arrays.copyOf(out, 16));
        // With padding 2, the chroma is read from index 18 to the end of the output.
        return Arrays.copyOfRange(out, 16 + padding, out.length);
    }

    @Test
    public void semiPlanarInterleavesUBeforeV() {
        assertArrayEquals(SEMI_PLANAR, convert(CodecCapabilities.COLOR_FormatYUV420SemiPlanar, 0));
    }

    @Test
    public void planarPutsTheUPlaneBeforeTheVPlane() {
        assertArrayEquals(PLANAR, convert(CodecCapabilities.COLOR_FormatYUV420Planar, 0));
    }

    @Test
    public void paddingPutsTheChromaAfterTheGapInBothLayouts() {
        // The same expectations as the unpadded tests, so padding shifts the chroma without
        // reordering it.
        assertArrayEquals(SEMI_PLANAR, convert(CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar, 2));
        assertArrayEquals(PLANAR, convert(CodecCapabilities.COLOR_FormatYUV420PackedPlanar, 2));
    }
}
