// Stand-in for android-gif-drawable (pl.droidsonroids.gif; its native decoder cannot load on the JVM).
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.bumptech.glide.gifdecoder.GifDecoder;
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

/** Decodes a GIF file with Glide's gifdecoder and animates it frame by frame. */
public class GifDrawable extends Drawable implements Animatable {

    private static final int MIN_DELAY_MS = 10;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final StandardGifDecoder decoder;
    private final int width;
    private final int height;
    private final int frameCount;
    private Bitmap currentFrame;
    private boolean running;
    private boolean scheduled;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            scheduled = false;
            if (!running) {
                return;
            }
            // The decoder's advance wraps from the last frame to the first, and no loop count is
            // read, so the animation repeats without end; the library's GifDrawable stops after
            // the loop count stored in the file.
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame != null) {
                currentFrame = frame;
            }
            invalidateSelf();
        }
    };

    public GifDrawable(String filePath) throws IOException {
        this(new File(filePath));
    }

    public GifDrawable(File file) throws IOException {
        byte[] data = readFile(file);
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() <= 0) {
            throw new IOException("Not a GIF file: " + file);
        }
        width = header.getWidth();
        height = header.getHeight();
        frameCount = header.getNumFrames();
        decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()),
                header, ByteBuffer.wrap(data));
        decoder.advance();
        currentFrame = decoder.getNextFrame();
        running = frameCount > 1;
    }

    @Override
    public void draw(Canvas canvas) {
        if (currentFrame != null) {
            canvas.drawBitmap(currentFrame, null, getBounds(), paint);
        }
        if (running && !scheduled) {
            scheduled = true;
            int delay = Math.max(decoder.getNextDelay(), MIN_DELAY_MS);
            scheduleSelf(nextFrame, SystemClock.uptimeMillis() + delay);
        }
    }

    @Override
    public void start() {
        if (running || frameCount <= 1) {
            return;
        }
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        scheduled = false;
        unscheduleSelf(nextFrame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private static byte[] readFile(File file) throws IOException {
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            return source.readByteArray();
        }
    }
}
