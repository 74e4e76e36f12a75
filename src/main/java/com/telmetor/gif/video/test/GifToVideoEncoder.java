/*
 * Turns an animated GIF into an MP4 file holding one AVC video track. The constructor loads the
 * GIF, rounds its size down to multiples of 16 and runs the whole encode itself, so constructing
 * the object does all the work. encode starts an encoder and a muxer. feedEncoder converts each
 * GIF frame to semi-planar YUV 4:2:0 and queues it at 10 frames per second, and after each queued
 * frame drainEncoder moves the encoded output into the muxer. drainEncoder starts the muxer when
 * the encoder reports its output format. releaseCodecs runs in a finally block and releases both
 * codec and muxer, stopping the muxer only if it was started.
 */
package com.telmetor.gif.video.test;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import telmetor.nsgif.GifDecoder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class GifToVideoEncoder {
    private int bitrate = -1;
    private MediaCodec codec;
    private File outputFile = null;
    private int maxColorDelta;
    private boolean muxerStarted;
    private MediaMuxer muxer;
    private int videoTrackIndex;

    private String gifPath;
    private GifDecoder gifDecoder;
    private int frameCount;
    private int frameWidth;
    private int frameHeight;

    public GifToVideoEncoder(String gifPath,File outputFile) throws Exception {
        this.gifPath = gifPath;
        this.outputFile = outputFile;
        gifDecoder = new GifDecoder();
        gifDecoder.load(this.gifPath);
        frameCount = gifDecoder.getFrameCount();
        gifDecoder.prepare();
        int width = gifDecoder.getWidth();
        int height = gifDecoder.getHeight();
        // round the frame size down to a multiple of 16
        if (0 != (width % 16)) {
            width = width - width % 16;
        }
        if (0 != (height % 16)) {
            height = height - height % 16;
        }
        frameWidth = width;
        frameHeight = height;
        setBitrate(8000000);
        // Any exception from encode propagates out of the constructor, while a false result for a
        // missing encoder is discarded.
        encode();
    }

    /**
     * Returns the first encoder in MediaCodecList order that lists mime among its supported types,
     * compared ignoring case, or null when none does.
     */
    private static MediaCodecInfo findEncoder(String mime) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; ++i) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder())
                continue;
            String[] types = info.getSupportedTypes();
            for (int t = 0; t < types.length; ++t) {
                if (types[t].equalsIgnoreCase(mime)) {
                    return info;
                }
            }
        }
        return null;
    }

    private void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * With endOfStream false, pulls output until none is ready; with endOfStream true, repeats the
     * 10 ms dequeue until a buffer flagged end of stream arrives.
     */
    private void drainEncoder(boolean endOfStream, MediaCodec.BufferInfo bufferInfo) {
        if (endOfStream) {
            // Any exception from this call is swallowed; feedEncoder has already queued an empty
            // buffer flagged end of stream, which also ends the input.
            try {
                codec.signalEndOfInputStream();
            } catch (Exception e) {

            }
        }
        ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
        while (true) {
            int encoderIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
            if (encoderIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                } else {
                    logMessage("no output available, spinning to await EOS");
                }
            } else if (encoderIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // The codec can replace its output buffer array, so it is fetched again.
                encoderOutputBuffers = codec.getOutputBuffers();
            } else if (encoderIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track has to be added and the muxer started before any sample is written; a
                // second format change throws, since a started muxer takes no new track.
                if (muxerStarted)
                    throw new RuntimeException("format changed twice");
                MediaFormat newFormat = codec.getOutputFormat();
                logMessage("encoder output format changed: " + newFormat);
                videoTrackIndex = muxer.addTrack(newFormat);
                muxer.start();
                muxerStarted = true;
            } else if (encoderIndex < 0) {
                logMessage("unexpected result from encoder.dequeueOutputBuffer: " + encoderIndex);
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderIndex];
                if (encodedData == null)
                    throw new RuntimeException("encoderOutputBuffer " + encoderIndex + " was null");
                // Codec config data is dropped by zeroing its size, because it reaches the muxer
                // through the output format passed to addTrack.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    logMessage("ignoring BUFFER_FLAG_CODEC_CONFIG");
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0) {
                    if (!muxerStarted)
                        throw new RuntimeException("muxer hasn't started");
                    // Position and limit confine the write to offset..offset+size of the shared
                    // buffer.
                    encodedData.position(bufferInfo.offset);
                    encodedData.limit(bufferInfo.offset + bufferInfo.size);
                    logMessage("BufferInfo: "+bufferInfo.offset+","+bufferInfo.size+","+bufferInfo.presentationTimeUs);
                    try {
                        // A failed write is only logged; that sample is lost and draining goes on.
                        muxer.writeSampleData(videoTrackIndex, encodedData, bufferInfo);
                    }catch(Exception e){
                        logMessage("Too many frames");
                    }
                }
                // The buffer goes back to the codec before the end-of-stream check, so the last
                // one is released too.
                codec.releaseOutputBuffer(encoderIndex, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        logMessage("reached end of stream unexpectedly");
                    } else {
                        logMessage("end of stream reached");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Each free input buffer gets the next frame's YUV data, followed by a drain that stops once
     * no output is ready. After all frameCount frames are queued, the next free buffer carries the
     * end-of-stream flag and a blocking drain ends the loop. Always returns true.
     */
    @SuppressLint("InlinedApi") private boolean feedEncoder(MediaCodec codec, int colorFormat) {
        boolean encoding = true;
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int generateIndex = 0;
        while (encoding) {
            // Waits up to 10 ms for a free buffer; on timeout the loop simply tries again.
            int inputBufferIndex = codec.dequeueInputBuffer(10000);
            if (inputBufferIndex >= 0) {
                long ptsUsec = computePresentationTimeUs(generateIndex);
                // The end-of-stream flag travels in a real, empty input buffer with the next
                // timestamp; for example, with 5 frames it is index 5 at 500132 µs.
                if (generateIndex >= frameCount) {
                    codec.queueInputBuffer(inputBufferIndex, 0, 0, ptsUsec, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    encoding = false;
                    drainEncoder(true, bufferInfo);
                    continue;
                }
                byte[] data;
                try {
                    data = getFrameNv21(generateIndex);
                } catch (Exception e) {
                    logMessage("meet a different type of image");
                    data = new byte[frameWidth*frameHeight*3/2];
                    Arrays.fill(data,(byte)0);
                }
                if (data != null) {
                    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                    // clear resets the position so put writes from 0; the codec buffer must hold
                    // frameWidth*frameHeight*3/2 bytes, for example 92160 for 240x256.
                    inputBuffer.clear();
                    inputBuffer.put(data);
                    codec.queueInputBuffer(inputBufferIndex, 0, data.length, ptsUsec, 0);
                    drainEncoder(false, bufferInfo);
                }
                logMessage("generateIndex: " + generateIndex + ", size: " + frameCount);
                generateIndex++;
            } else {
                logMessage("input buffer not available");
            }
        }
        return true;
    }

    private void releaseCodecs() {
        if (codec != null) {
            // muxer.stop is called only after start, since stopping a MediaMuxer that never
            // started throws.
            codec.stop();
            codec.release();
        }

        if (muxer != null) {
            if (muxerStarted) {
                muxer.stop();
            }
            muxer.release();
        }
        logMessage("Largest color delta: " + maxColorDelta);
    }

    private void logMessage(String message){
        // logging is disabled
    }

    /**
     * Decodes frame generateIndex, scales it with filtering to the rounded frame size when its
     * size differs, and converts it to luma followed by interleaved chroma pairs, matching the
     * semi-planar color format set in encode.
     */
    private byte[] getFrameNv21(int generateIndex){
        gifDecoder.selectFrame(generateIndex);
        Bitmap bitmap = gifDecoder.getFrameBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap scaled = null;
        if (frameWidth != width || frameHeight != height) {
            scaled = Bitmap.createScaledBitmap(bitmap, frameWidth, frameHeight, true);
        }else{
            scaled = bitmap;
        }
        ArgbToYuvConverter converter = new ArgbToYuvConverter();
        return converter.toYuv(frameWidth,frameHeight,scaled);
    }

    // presentation time in microseconds at 10 frames per second
    private static long computePresentationTimeUs(int generateIndex) {
        // Frame i starts at 132 + i*100000 µs, so frame 3 starts at 300132; the long literal keeps
        // the product from overflowing int.
        return 132 + generateIndex * 1000000L / 10;
    }

    /**
     * Configures the first AVC encoder for semi-planar input at the frame size, the bitrate set in
     * the constructor, 10 frames per second and a key frame every 10 seconds. It then creates the
     * MP4 muxer at outputFile and feeds all frames, returning false only when no AVC encoder
     * exists. The finally block releases the codec and muxer whether feeding ends normally or
     * throws.
     */
    @SuppressLint("InlinedApi") public boolean encode() throws Exception {
        maxColorDelta = -1;
        try {
            MediaCodecInfo codecInfo = findEncoder(MediaFormat.MIMETYPE_VIDEO_AVC);
            if (codecInfo == null) {
                logMessage("Unable to find an appropriate codec for "
                        + MediaFormat.MIMETYPE_VIDEO_AVC);
                return false;
            }
            logMessage("found codec: " + codecInfo.getName());
            // The color format is fixed here rather than read from codecInfo, so the layout
            // written by ArgbToYuvConverter has to match it.
            int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            logMessage("found colorFormat: " + colorFormat);
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                    frameWidth, frameHeight);  //是用于设置输入数据的格式，关键属性包括：帧率，关键帧间隔时间，色彩格式，编码清晰度，媒体格式，码率，最大输入缓冲区大小
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
            // -----------------------------------i frame
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
            logMessage("format: " + format);
            codec = MediaCodec.createByCodecName(codecInfo.getName());
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // -----------------------Muxer
            String path = outputFile.getAbsolutePath();
            try {
                // If creation throws IOException, the trace is printed and encoding stops.
                muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
            return feedEncoder(codec, colorFormat);
        } finally {
            releaseCodecs();
        }
    }
}
