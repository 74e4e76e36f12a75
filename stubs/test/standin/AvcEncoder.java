// Stand-in for the device's H.264 (AVC) encoder: registers one with Robolectric's
// ShadowMediaCodecList and ShadowMediaCodec. For each frame it receives it puts out a 3-byte
// sample, the frame's top-left Y, U and V, which ShadowMediaMuxer writes to the video file as is.
package standin;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public final class AvcEncoder {
    public static final String NAME = "standin.avc.encoder";
    /** Bytes of the sample put out for each frame. */
    public static final int SAMPLE_SIZE = 3;
    /** Largest YUV 4:2:0 frame an input buffer holds. */
    private static final int INPUT_SIZE = 1 << 22;

    private static final AtomicInteger frames = new AtomicInteger();
    private static volatile MediaFormat format;

    private AvcEncoder() {
    }

    /**
     * Makes the encoder available (again) and sets the frame count to 0.
     */
    public static void install() {
        frames.set(0);
        format = null;
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(NAME)
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(avc)
                        .setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        ShadowMediaCodec.addEncoder(NAME, new ShadowMediaCodec.CodecConfig(INPUT_SIZE, SAMPLE_SIZE,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void onConfigured(MediaFormat configured, android.view.Surface surface,
                                             android.media.MediaCrypto crypto, int flags) {
                        format = configured;
                    }

                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        if (!in.hasRemaining()) {
                            return; // the end-of-stream buffer
                        }
                        frames.incrementAndGet();
                        int lumaSize = format.getInteger(MediaFormat.KEY_WIDTH) * format.getInteger(MediaFormat.KEY_HEIGHT);
                        out.put(in.get(in.position()));
                        out.put(in.get(in.position() + lumaSize));
                        out.put(in.get(in.position() + lumaSize + 1));
                    }
                }));
    }

    /**
     * Frames received since install.
     */
    public static int frames() {
        return frames.get();
    }

    /**
     * The format the encoder was last configured with (width, height, colour format, ...).
     */
    public static MediaFormat format() {
        return format;
    }
}
