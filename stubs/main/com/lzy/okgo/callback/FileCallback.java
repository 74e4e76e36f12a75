// Stand-in for OkGo's FileCallback (com.lzy.okgo, not served by the registry): saves the body to a file.
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {

    private static final long PROGRESS_INTERVAL_MS = 100;

    private final String destFileDir;
    private final String destFileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty response body");
        }
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create folder " + dir);
        }
        // The folder and name are used as given; OkGo's FileCallback falls back to a default
        // folder, and to a name taken from the response or URL, when these are empty.
        File file = new File(dir, destFileName);
        // Each download goes to a file of its own and takes the final name only once whole.
        File temp = File.createTempFile(destFileName, ".part", dir);
        long total = body.contentLength();
        long current = 0;
        long lastReport = 0;
        boolean done = false;
        InputStream in = body.byteStream();
        OutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                long now = SystemClock.uptimeMillis();
                if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastReport = now;
                    postProgress(current, total);
                }
            }
            out.close();
            if (!temp.renameTo(file)) {
                throw new IOException("cannot rename " + temp + " to " + file);
            }
            done = true;
            postProgress(current, total <= 0 ? current : total);
            return file;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (!done) {
                temp.delete();
            }
        }
    }

    private void postProgress(long current, long total) {
        final Progress progress = new Progress();
        progress.currentSize = current;
        progress.totalSize = total;
        progress.fraction = total > 0 ? Math.min(1f, (float) current / total) : 0f;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(progress);
            }
        });
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
