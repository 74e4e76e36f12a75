package com.telmetor.gif.video.util;

import android.app.Activity;

import com.telmetor.giftovideo.R;

import java.io.File;

import telmetor.android.common.utils.ShareUtils;

/**
 * Offers a video to the apps that can receive one.
 */
public class VideoShareUtils {

    public static void shareVideo(Activity activity, File video) {
        ShareUtils.shareFile(activity, activity.getString(R.string.share_video), video, "video/*");
    }
}
