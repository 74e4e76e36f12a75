package telmetor.nsgif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/** Reads a GIF file and hands out its frames, one full-size bitmap at a time. */
public class GifDecoder {

    private byte[] data;
    private GifHeader header;
    private StandardGifDecoder decoder;
    /** Index of the last frame whose pixels were decoded, -1 for none. */
    private int decodedIndex = -1;
    private int selectedIndex = -1;
    private Bitmap frameBitmap;

    public GifDecoder() {
    }

    public void load(String path) throws IOException {
        byte[] bytes = readFile(new File(path));
        GifHeader parsed = new GifHeaderParser().setData(bytes).parseHeader();
        if (parsed.getStatus() != com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK
                || parsed.getNumFrames() <= 0) {
            throw new IOException("Not a GIF file: " + path);
        }
        data = bytes;
        header = parsed;
        decoder = null;
    }

    public int getFrameCount() {
        return header == null ? 0 : header.getNumFrames();
    }

    public void prepare() {
        if (header == null) {
            throw new IllegalStateException("load() must be called first");
        }
        decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()),
                header, ByteBuffer.wrap(data));
        decoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        decodedIndex = -1;
        selectedIndex = -1;
        frameBitmap = null;
    }

    public int getWidth() {
        return header == null ? 0 : header.getWidth();
    }

    public int getHeight() {
        return header == null ? 0 : header.getHeight();
    }

    public void selectFrame(int index) {
        if (decoder == null) {
            throw new IllegalStateException("prepare() must be called first");
        }
        if (index < 0 || index >= getFrameCount()) {
            throw new IndexOutOfBoundsException("Frame " + index + " of " + getFrameCount());
        }
        if (index == selectedIndex) {
            return;
        }
        if (index <= decodedIndex) {
            decoder.resetFrameIndex();
            decodedIndex = -1;
        }
        // Frames build on the previous ones, so decode every frame before the wanted one.
        while (decodedIndex < index - 1) {
            if (decoder.getCurrentFrameIndex() == decodedIndex) {
                decoder.advance();
            }
            decoder.getNextFrame();
            decodedIndex = decoder.getCurrentFrameIndex();
        }
        if (decoder.getCurrentFrameIndex() == decodedIndex) {
            decoder.advance();
        }
        selectedIndex = index;
        frameBitmap = null;
    }

    public Bitmap getFrameBitmap() {
        if (selectedIndex < 0) {
            selectFrame(0);
        }
        if (frameBitmap == null) {
            frameBitmap = decoder.getNextFrame();
            decodedIndex = selectedIndex;
        }
        return frameBitmap;
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
