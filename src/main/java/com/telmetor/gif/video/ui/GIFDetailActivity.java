/*
 * Shows one GIF, either a local file or a remote one it downloads into app storage, and converts
 * it to an MP4 that can then be played or shared. onCreate reads the GIFDetailInfo passed by
 * newGIFDetailActivity, wires the views, prepares the two save directories and then calls
 * bindData, which fixes mGifFilePath and mMP4Path. The convert button runs GifEncoderTask on those
 * two paths behind a modal progress dialog. Play and share both go through getMP4File, so they act
 * only once the MP4 exists on disk, and checkVideoEnable keeps the play button's state in step
 * with that file.
 */
package com.telmetor.gif.video.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telmetor.gif.video.bean.GIF2VideoParams;
import com.telmetor.gif.video.bean.GIFDetailInfo;
import com.telmetor.gif.video.callback.OnConvertStatusListener;
import com.telmetor.gif.video.core.GifEncoderTask;
import com.telmetor.gif.video.core.StoragePaths;
import com.telmetor.gif.video.ui.presenter.GIFDetailPresenter;
import com.telmetor.gif.video.util.FileProviderUtils;
import com.telmetor.gif.video.util.PathUtil;
import com.telmetor.giftovideo.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;

import java.io.File;

import telmetor.android.common.utils.DisplayUtils;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GIFDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * MIME type for the play intent; it matches any video format.
     */
    public static final String TYPE_VIDEO = "video/*";
    /**
     * Intent extra key under which the launcher stores the GIFDetailInfo and onCreate reads it
     * back.
     */
    private static final String DATA = "data";
    private static final String TAG = "GIFDetailActivity";

    private ProgressBar mProgressBar;
    private GifImageView mGifImageView;
    private ImageButton mPlayView;
    private ImageButton mShareView;
    private Button mConvertButton;
    /**
     * Copied from the detail info in bindData; it picks the local-file branch over the download
     * branch.
     */
    private boolean mIsLocal;

    /**
     * Set by checkSavePath; both directories must exist before bindData builds paths inside them.
     */
    private File mVideoSaveFileParent;
    private File mGIFSaveFileParent;

    private int mDisableColor;

    /**
     * Path of the GIF on disk; for a remote GIF it stays null until the download succeeds, which
     * is what convertGIF2Video checks before encoding.
     */
    private String mGifFilePath;
    /**
     * Target MP4 path, derived from the GIF's path or URL, so the same GIF always maps to the same
     * video file.
     */
    private String mMP4Path;

    private AlertDialog mConvertDialog;
    private ProgressBar mConvertProgressBar;
    private GIFDetailInfo mGifDetailInfo;
    private AdView mAdView;
    /**
     * Target height in pixels (4dp) for the download bar's grow and shrink animations.
     */
    private int mProgressBarHeight;
    private GIFDetailPresenter mPresenter;

    /**
     * For a remote GIF the download URL falls back to the display URL when empty, and the base
     * name from getSaveFileName is reused for both the cached .gif and the .mp4. Reopening the
     * same item therefore finds the earlier download and video. A cached .gif is loaded at once;
     * otherwise a Glide preview shows while OkGo saves the file into mGIFSaveFileParent.
     */
    private void bindData() {
        mIsLocal = mGifDetailInfo.isLocal();
        mGifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (mIsLocal) {
            try {
                mGifFilePath = mGifDetailInfo.sdPath;
                String saveFileName = getSaveFileName(mGifFilePath);
                // Set before the GifDrawable is built, so a failure below leaves the path set but
                // ends the activity.
                mMP4Path = mVideoSaveFileParent.getAbsolutePath() + "/" + saveFileName + ".mp4";
                GifDrawable gifDrawable = new GifDrawable(mGifFilePath);
                mGifImageView.setImageDrawable(gifDrawable);
            } catch (Exception e) {
                e.printStackTrace();
                // An unreadable local file closes the screen, and the return skips
                // checkVideoEnable on the finishing activity.
                finish();
                Toast.makeText(this, "Unkonwn error", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            String downloadUrl = TextUtils.isEmpty(mGifDetailInfo.gifDownloadUrl) ? mGifDetailInfo.gifDisplayUrl : mGifDetailInfo.gifDownloadUrl;
            String hashName = getSaveFileName(downloadUrl);
            String saveFileName = hashName + ".gif";
            mMP4Path = mVideoSaveFileParent.getAbsolutePath() + "/" + hashName + ".mp4";
            final File gifFile = new File(mGIFSaveFileParent, saveFileName);
            if (gifFile.exists()) {
                mGifFilePath = gifFile.getAbsolutePath();
                Log.d(TAG, "onSuccess: " + mGifFilePath);
                Toast.makeText(this, "already download", Toast.LENGTH_SHORT).show();
                safeLoadLocalGIF(mGifFilePath);
            } else {
                // show the remote preview while the file is downloading
                Glide.with(this)
                        .load(mGifDetailInfo.gifDisplayUrl)
                        .into(mGifImageView);

                // Tagged with this activity, so OkGo can find the request by that tag.
                GetRequest<File> fileGetRequest = OkGo.<File>get(downloadUrl).tag(this);
                fileGetRequest.execute(new FileCallback(mGIFSaveFileParent.getAbsolutePath(), saveFileName) {
                    @Override
                    public void onFinish() {
                        // Called after both success and failure, so the bar always shrinks back.
                        dismissProgressBarFade();
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        // Only here does a remote GIF get a file path, which makes conversion
                        // possible.
                        mGifFilePath = response.body().getAbsolutePath();

                        safeLoadLocalGIF(mGifFilePath);
                        Log.d(TAG, "onSuccess: " + mGifFilePath);
                        Toast.makeText(GIFDetailActivity.this, "Download success!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        Log.d(TAG, "downloadProgress: " + progress.fraction);
                        // The fraction runs from 0 to 1; for example 0.42 becomes 42 on the bar.
                        if (mProgressBar.getVisibility() == View.VISIBLE) {
                            mProgressBar.setProgress((int) (progress.fraction * 100));
                        }
                    }

                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        showProgressBarFade();
                    }

                    @Override
                    public void onError(Response<File> response) {
                        Toast.makeText(GIFDetailActivity.this, "Download failed!", Toast.LENGTH_SHORT).show();
                        super.onError(response);
                    }
                });
            }
        }
        // Runs right after the download starts, not after it ends; the play button depends only on
        // the MP4, which may already exist from an earlier conversion.
        Log.d(TAG, "save mp4: " + mMP4Path);
        checkVideoEnable();
    }


    /**
     * Returns false if either directory is missing and cannot be created; the && stops at the
     * first failure, so the video directory is not created when the GIF one fails.
     */
    private boolean checkSavePath() {
        mGIFSaveFileParent = new File(StoragePaths.getInternalDir(this));
        mVideoSaveFileParent = new File(StoragePaths.VIDEO_DIR);

        return (mGIFSaveFileParent.exists() || mGIFSaveFileParent.mkdirs())
                && (mVideoSaveFileParent.exists() || mVideoSaveFileParent.mkdirs());
    }

    /**
     * Enables the play button with the primary color only when the MP4 exists; otherwise it
     * disables it and paints mDisableColor.
     */
    private void checkVideoEnable() {
        File file = new File(mMP4Path);
        if (file.exists()) {
            mPlayView.setEnabled(true);
            mPlayView.setBackground(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        } else {
            mPlayView.setEnabled(false);
            mPlayView.setBackground(new ColorDrawable(mDisableColor));
        }
    }


    /**
     * Nothing happens while mGifFilePath is empty, that is while a download is still running, and
     * a path without a .gif suffix is rejected with a toast. Otherwise the encoder starts and the
     * modal dialog is shown.
     */
    private void convertGIF2Video() {
        if (TextUtils.isEmpty(mGifFilePath)) {
            //file is downloading, please try later.
            Log.d(TAG, "gif file is downloading, please try later.");
        } else if (mGifFilePath.endsWith(".gif")) {
            GifEncoderTask encoderTask = new GifEncoderTask();

            GIF2VideoParams gif2VideoParams = new GIF2VideoParams();
            gif2VideoParams.gifPath = mGifFilePath;
            gif2VideoParams.outputVideoPath = mMP4Path;
            encoderTask.execute(gif2VideoParams);
            showConvertProgressDialog();
            encoderTask.setListener(new OnConvertStatusListener() {
                @Override
                public void onProgress(int progress) {
                    Log.d(TAG, "progress: " + progress);
                    mConvertProgressBar.setProgress(progress);
                    // Progress 100 is the completion signal: the dialog closes and
                    // checkVideoEnable re-reads the disk so play becomes usable.
                    if (progress == 100) {
                        dismissConvertProgressDialog();
                        checkVideoEnable();
                    }
                }

                @Override
                public void onFailed() {
                    Log.d(TAG, "onFailed");
                    dismissConvertProgressDialog();
                    Toast.makeText(GIFDetailActivity.this, "Processing failed.", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, "File format error, maybe is Not a gif.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Both a local path and a remote URL go through PathUtil.resolvePath to get the base file
     * name.
     */
    private String getSaveFileName(String url) {
        return PathUtil.resolvePath(url);
    }


    private void initView() {
        mConvertButton = findViewById(R.id.convert);
        mShareView = findViewById(R.id.share);
        mGifImageView = findViewById(R.id.gifImageView);
        mProgressBar = findViewById(R.id.progressBar);
        mPlayView = findViewById(R.id.play);
        mDisableColor = Color.parseColor("#91b8ff");
        mProgressBarHeight = DisplayUtils.dp2px(this, 4);

        mConvertButton.setOnClickListener(this);
        mShareView.setOnClickListener(this);
        mPlayView.setOnClickListener(this);
    }

    /**
     * Static launcher; null arguments only log. The GIFDetailInfo is read back with
     * getSerializableExtra, so it must be serializable.
     */
    public static void newGIFDetailActivity(Activity activity, GIFDetailInfo detailInfo) {
        if (activity == null || detailInfo == null) {
            Log.e(TAG, "detailInfo is null ");
            return;
        }
        Intent intent = new Intent(activity, GIFDetailActivity.class);
        intent.putExtra(DATA, detailInfo);
        activity.startActivity(intent);
    }

    /**
     * Opens the MP4 in an external player through a FileProvider URI with temporary read
     * permission; if no app handles the intent, startActivity throws and a toast is shown instead.
     */
    private void playVideo() {
        File file = getMP4File();
        if (file == null) {
            return;
        }
        Uri uri = FileProviderUtils.getFileUri(getApplicationContext(), file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, TYPE_VIDEO);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "糟糕! 播放 " + mMP4Path + "出现了问题", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The listener only logs each ad event together with the unit id.
     */
    private void requestBannerAd() {
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        final String unitId = mAdView.getAdUnitId();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.d(TAG, "onAdClicked: " + unitId);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.d(TAG, "onAdClosed: " + unitId);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.d(TAG, "onAdFailedToLoad: " + unitId);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.d(TAG, "onAdImpression: " + unitId);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.d(TAG, "onAdLeftApplication: " + unitId);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(TAG, "onAdLoaded: " + unitId);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.d(TAG, "onAdOpened: " + unitId);
            }
        });
    }

    /**
     * Unlike the local branch of bindData, a failure here only logs and keeps the current image,
     * such as the Glide preview.
     */
    private void safeLoadLocalGIF(String localPath) {
        try {
            GifDrawable gifDrawable = new GifDrawable(localPath);
            mGifImageView.setImageDrawable(gifDrawable);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "safeLoadLocalGIF fail: " + e.getLocalizedMessage());
        }
    }

    /**
     * Animates the bar's "height" property from 0 to mProgressBarHeight over one second and makes
     * it visible when the animation starts; downloadProgress updates the bar only while it is
     * visible.
     */
    private void showProgressBarFade() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mProgressBar, "height", 0, mProgressBarHeight);
        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatCount(0);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });
        objectAnimator.start();
    }

    /**
     * Reverse of showProgressBarFade; the bar becomes invisible only after the shrink finishes.
     */
    private void dismissProgressBarFade() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mProgressBar, "height", mProgressBarHeight, 0);
        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatCount(0);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
        objectAnimator.start();
    }


    /**
     * Builds the dialog and its horizontal bar once and reuses them, resetting progress to 0 on
     * each show. It cannot be cancelled, so it stays until onProgress reaches 100 or onFailed
     * runs.
     */
    private void showConvertProgressDialog() {
        if (mConvertDialog == null) {
            FrameLayout frameLayout = new FrameLayout(this);
            int padding = DisplayUtils.dp2px(this, 24);
            // 24dp on each side, doubled at the bottom.
            frameLayout.setPadding(padding,
                    padding,
                    padding,
                    padding * 2);
            mConvertProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);

            frameLayout.addView(mConvertProgressBar);
            mConvertDialog = new AlertDialog.Builder(this).setTitle(R.string.processing)
                    .setView(frameLayout)
                    .setCancelable(false)
                    .create();
        }
        mConvertProgressBar.setProgress(0);
        mConvertDialog.show();
    }

    private void dismissConvertProgressDialog() {
        // The null and showing checks let this run when the dialog was never created or is already
        // closed.
        if (mConvertDialog != null && mConvertDialog.isShowing()) {
            mConvertDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Share needs an existing MP4 and hands its path to the presenter; play does its own
        // existence check in playVideo.
        switch (v.getId()) {
            case R.id.convert:
                convertGIF2Video();
                break;
            case R.id.share:
                File mp4File = getMP4File();
                if (mp4File == null) {
                    Toast.makeText(this, "需要先转换GIF为视频", Toast.LENGTH_SHORT).show();
                } else {
                    mPresenter.shareVideo(mp4File.getAbsolutePath());
                }
                // share video
                break;
            case R.id.play:
                playVideo();
                break;
        }
    }

    /**
     * Returns the MP4 only when a path is known and the file exists, so callers read null as not
     * converted yet.
     */
    private File getMP4File() {
        // mMP4Path stays null when checkSavePath failed.
        if (mMP4Path == null) {
            return null;
        }
        File mp4 = new File(mMP4Path);
        if (!mp4.exists()) {
            return null;
        }
        return mp4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gifdetail);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mGifDetailInfo = (GIFDetailInfo) getIntent().getSerializableExtra(DATA);
        if (mGifDetailInfo == null || !mGifDetailInfo.isEnable()) {
            finish();
            return;
        }
        initView();
        requestBannerAd();
        mPresenter = new GIFDetailPresenter(this);
        // If the directories cannot be made, bindData is skipped and mMP4Path stays null.
        if (!checkSavePath()) {
            Toast.makeText(this, "Not found internal space", Toast.LENGTH_SHORT).show();
        } else {
            bindData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Sends the file with ACTION_SEND to the one component named by package and class, granting
     * read and write access to the FileProvider URI; if that app is absent, startActivity throws
     * and a toast is shown.
     */
    public void shareWeChatVideo(Activity activity, File file, String clientPackageName, String clientClassname) {
        try {
            Intent shareIntent = new Intent();
            ComponentName comp = new ComponentName(clientPackageName, clientClassname);
            shareIntent.setComponent(comp);
            shareIntent.setAction(Intent.ACTION_SEND);

            Uri fileUri = FileProviderUtils.getFileUri(activity.getApplicationContext(), file);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(shareIntent);
        } catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(activity, "未检测到客户端", Toast.LENGTH_SHORT).show();
        }
    }
}
