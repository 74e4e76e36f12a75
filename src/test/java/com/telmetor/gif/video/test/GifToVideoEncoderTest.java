/*
 * Runs GifToVideoEncoder on GIFs written by GifFiles, with the standin AvcEncoder installed, and
 * checks three things. The first is that each frame reaches the encoder in its own colours. The
 * second is that a side that is not a multiple of 16 is scaled down to one. The third checks
 * ArgbToYuvConverter directly on pure red.
 */
package com.telmetor.gif.video.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.AvcEncoder;
import standin.GifFiles;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifToVideoEncoderTest {
    /**
     * The top-left Y, U, V bytes expected for a red frame; GREEN and BLUE hold the same for the
     * other two frames.
     */
    private static final byte[] RED = {82, 90, (byte) 240};
    private static final byte[] GREEN = {(byte) 144, 54, 34};
    private static final byte[] BLUE = {41, (byte) 240, 110};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void everyFrameReachesTheEncoderInItsOwnColours() throws Exception {
        AvcEncoder.install();
        // A 32x32 GIF with three frames, both sides already multiples of 16.
        File gif = GifFiles.write(tmp.newFile("rgb.gif"), 32, 32, 3); // red, green, blue frames
        File mp4 = new File(tmp.getRoot(), "rgb.mp4");
        // The constructor alone performs the conversion, since the frame count and the output file
        // are checked right after it.
        new GifToVideoEncoder(gif.getPath(), mp4);
        assertEquals(3, AvcEncoder.frames());
        // one sample per frame, muxed as is: the frame's top-left Y, U, V
        byte[] expected = new byte[9];
        System.arraycopy(RED, 0, expected, 0, 3);
        System.arraycopy(GREEN, 0, expected, 3, 3);
        System.arraycopy(BLUE, 0, expected, 6, 3);
        // Comparing the whole file means nothing but the three 3-byte samples may have been
        // written.
        assertArrayEquals(expected, Files.readAllBytes(mp4.toPath()));
    }

    @Test
    public void sidesNotMultiplesOf16AreScaledDownToThem() throws Exception {
        AvcEncoder.install();
        // 40x20 gives 32x16: each side drops to the largest multiple of 16 not above it.
        File gif = GifFiles.write(tmp.newFile("odd.gif"), 40, 20, 2);
        new GifToVideoEncoder(gif.getPath(), new File(tmp.getRoot(), "odd.mp4"));
        assertEquals(2, AvcEncoder.frames());
        assertEquals(32, AvcEncoder.format().getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(16, AvcEncoder.format().getInteger(MediaFormat.KEY_HEIGHT));
    }

    @Test
    public void pureRedGivesRedsLumaAndChroma() {
        int[] red = new int[4];
        Arrays.fill(red, 0xFFFF0000);
        // A 2x2 image gives six bytes: four luma bytes, then a single chroma pair shared by the
        // whole 2x2 block.
        assertArrayEquals(new byte[]{82, 82, 82, 82, RED[1], RED[2]}, new ArgbToYuvConverter().argbToYuv(red, 2, 2));
    }
}
