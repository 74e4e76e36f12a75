/*
 * Loads a whole GIF file into memory and parses its header with Glide's parser. It then decodes
 * frames with Glide's StandardGifDecoder into ARGB_8888 bitmaps. Calls must go load, then prepare,
 * then selectFrame, then getFrameBitmap. The size and frame-count getters need a successful load
 * first.
 */
package telmetor.nsgif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import okio.BufferedSource;
import okio.Okio;

/** Reads a GIF file and hands out its frames, one full-size bitmap at a time. */
public class GifDecoder {

    private byte[] data;
    private GifHeader header;
    private StandardGifDecoder decoder;
    private Bitmap frameBitmap;

    public GifDecoder() {
    }

    public void load(String path) throws IOException {
        byte[] bytes = readFile(new File(path));
        GifHeader parsed = new GifHeaderParser().setData(bytes).parseHeader();
        // A bad status or zero frames is rejected with an IOException.
        if (parsed.getStatus() != com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK
                || parsed.getNumFrames() <= 0) {
            throw new IOException("Not a GIF file: " + path);
        }
        // The fields are set only after the check passes, so a failed load leaves an earlier
        // loaded file in place.
        data = bytes;
        header = parsed;
    }

    public int getFrameCount() {
        return header.getNumFrames();
    }

    public void prepare() {
        decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()),
                header, ByteBuffer.wrap(data));
        decoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
    }

    public int getWidth() {
        return header.getWidth();
    }

    public int getHeight() {
        return header.getHeight();
    }

    /**
     * Frames build on the previous ones, so every frame up to the wanted one is decoded in order,
     * from the first again when going back.
     */
    public void selectFrame(int index) {
        // Glide's decoder starts at index -1, and a reset returns it there. So selectFrame(0)
        // advances once, while going from frame 3 back to 1 resets and advances twice.
        if (index < decoder.getCurrentFrameIndex()) {
            decoder.resetFrameIndex();
        }
        while (decoder.getCurrentFrameIndex() < index) {
            decoder.advance();
            // Selecting the current index decodes nothing and keeps the last bitmap.
            frameBitmap = decoder.getNextFrame();
        }
    }

    public Bitmap getFrameBitmap() {
        return frameBitmap;
    }

    private static byte[] readFile(File file) throws IOException {
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            return source.readByteArray();
        }
    }
}
