package telmetor.android.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.telmetor.gif.video.util.FileProviderUtils;

import java.io.File;

/**
 * Offers a file to the apps that can receive it, through the system chooser.
 */
public class ShareUtils {

    /**
     * Does nothing without a path, as while the GIF is still downloading.
     */
    public static void shareImage(Activity activity, String title, String path) {
        if (!TextUtils.isEmpty(path)) {
            shareFile(activity, title, new File(path), "image/gif");
        }
    }

    public static void shareFile(Activity activity, String title, File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, FileProviderUtils.getFileUri(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
