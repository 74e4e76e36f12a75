/*
 * Shows one GIF and lets the user convert it to MP4, play the result in an external player and
 * share either file. The GIF is either a local file or an online one, which is downloaded into an
 * app directory. onCreate reads the GIFDetailInfo extra, binds the views, prepares the GIF and
 * video directories and then calls loadGif. loadGif fixes gifPath and mp4Path, and every later
 * action reads those two fields. The MP4 name comes from PathUtil.resolvePath of the GIF's path or
 * URL, and the play button is enabled only while a file exists at that path. Conversion runs in
 * GifEncoderTask, which reports progress to a modal dialog.
 */
package com.telmetor.gif.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telmetor.gif.video.bean.GIF2VideoParams;
import com.telmetor.gif.video.bean.GIFDetailInfo;
import com.telmetor.gif.video.callback.OnConvertStatusListener;
import com.telmetor.gif.video.core.GifEncoderTask;
import com.telmetor.gif.video.core.StoragePaths;
import com.telmetor.gif.video.util.FileProviderUtils;
import com.telmetor.gif.video.util.PathUtil;
import com.telmetor.gif.video.util.VideoShareUtils;
import com.telmetor.giftovideo.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.ArrayList;

import telmetor.android.common.utils.DisplayUtils;
import telmetor.android.common.utils.DrawableUtils;
import telmetor.android.common.utils.ShareUtils;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GIFDetailActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Refuses to start with a null activity or info and only logs. The info travels as an extra
     * under the key "data", which onCreate reads back with getSerializableExtra.
     */
    public static void start(Activity activity, GIFDetailInfo info) {
        if (activity == null || info == null) {
            Log.e("GIFDetailActivity", "detailInfo is null ");
            return;
        }
        Intent intent = new Intent(activity, GIFDetailActivity.class);
        intent.putExtra("data", info);
        activity.startActivity(intent);
    }

    private Button convertButton;
    private GifImageView gifImageView;
    private ProgressBar progressBar;

    /**
     * Full height of the download progress bar, set in initViews from 4 dp; the show and hide
     * animations run between 0 and this value.
     */
    private int progressHeight;

    private ImageView playButton;
    private ImageView shareButton;
    /**
     * The play button's two looks, swapped by refreshPlayState depending on whether the MP4 file
     * exists.
     */
    private Drawable disabledBackground;
    private Drawable enabledBackground;

    private BottomSheetDialog shareDialog;

    private AlertDialog processDialog;
    private ProgressBar processProgress;

    private GIFDetailInfo detailInfo;

    private boolean isLocal;

    /**
     * GIF file on disk. For an online GIF this stays null until a cached copy is found or the
     * download succeeds, and convert treats null as not ready.
     */
    private String gifPath;
    /**
     * Target MP4 path, built from the same name as the GIF; conversion writes here and
     * refreshPlayState and getMp4File read it.
     */
    private String mp4Path;

    private File mp4Dir;
    private File gifDir;


    /**
     * Decodes the file into a GifDrawable and shows it. A failure is only logged, so the view
     * keeps whatever it already showed, such as the Glide preview.
     */
    private void loadLocalGif(String gifPath) {
        try {
            GifDrawable gifDrawable = new GifDrawable(gifPath);
            gifImageView.setImageDrawable(gifDrawable);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("GIFDetailActivity", "safeLoadLocalGIF fail: " + e.getLocalizedMessage());
        }
    }

    /**
     * Both directories must exist or be created before loadGif can run. The && short-circuits, so
     * the video directory is not checked or created when the GIF directory cannot be made.
     */
    private boolean prepareDirs() {
        /**
         * prepare gif download dir and mp4 dir
         */
        gifDir = new File(StoragePaths.getInternalDir(this));
        mp4Dir = new File(StoragePaths.VIDEO_DIR);
        return (gifDir.exists() || gifDir.mkdirs()) &&
                (mp4Dir.exists() || mp4Dir.mkdirs());
    }

    /**
     * Gives the cached GIF and the MP4 the same base name, taken from the local path or the chosen
     * URL.
     */
    private String hashName(String gifUrl) {
        return PathUtil.resolvePath(gifUrl);
    }

    private void loadGif() {
        isLocal = detailInfo.isLocal();
        gifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A local GIF is used in place and only the MP4 name is derived. If the file cannot be
        // decoded, the screen closes, and the return skips refreshPlayState.
        if (isLocal) {//load sd gif
            try {
                gifPath = detailInfo.sdPath;
                mp4Path = mp4Dir.getAbsolutePath() + "/" + hashName(gifPath) + ".mp4";
                GifDrawable gifDrawable = new GifDrawable(gifPath);
                gifImageView.setImageDrawable(gifDrawable);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                Toast.makeText(this, "Unkonwn error", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {//load online gif
            // The full GIF is preferred, and the preview URL is used only when gifDownloadUrl is empty.
            // The cache file and the MP4 names both derive from the hash of whichever URL wins.
            String url = TextUtils.isEmpty(detailInfo.gifDownloadUrl) ? detailInfo.gifDisplayUrl : detailInfo.gifDownloadUrl;
            //use url hash name as filename, then use it load gif
            String hashName = hashName(url);
            String fileName = hashName + ".gif";
            mp4Path = mp4Dir.getAbsolutePath() + "/" + hashName + ".mp4";
            File gif = new File(gifDir, fileName);
            // A file already cached under this name is shown directly and no network request is
            // made.
            if (gif.exists()) {
                gifPath = gif.getAbsolutePath();
                Log.d("GIFDetailActivity", "onSuccess: " + gifPath);
                Toast.makeText(this, "already download", Toast.LENGTH_SHORT).show();
                //reload local gif
                loadLocalGif(gifPath);
            } else {
                //preview gif
                Glide.with(this)
                        .load(detailInfo.gifDisplayUrl)
                        .into(gifImageView);
                //download file
                OkGo.<File>get(url).tag(this)
                        .execute(new FileCallback(gifDir.getAbsolutePath(), fileName) {
                            // OkGo calls onFinish after success or error, so the progress bar is
                            // hidden either way.
                            @Override
                            public void onFinish() {
                                hideProgress();
                            }

                            @Override
                            public void downloadProgress(Progress progress) {
                                Log.d("GIFDetailActivity", "downloadProgress: " + progress.fraction);
                                // Updates only while the bar is visible. fraction runs from 0 to
                                // 1, so 0.42 becomes 42 on the bar's default scale of 100.
                                if (progressBar.getVisibility() == View.VISIBLE) {
                                    progressBar.setProgress((int) (progress.fraction * 100));
                                }
                            }

                            @Override
                            public void onStart(Request<File, ? extends Request> request) {
                                // Grows the bar in as the request begins.
                                showProgress();

                            }

                            @Override
                            public void onSuccess(Response<File> response) {
                                //then reload again
                                gifPath = response.body().getAbsolutePath();
                                // The downloaded file replaces the Glide preview. Setting gifPath
                                // here is what makes conversion possible for an online GIF.
                                loadLocalGif(gifPath);
                                Log.d("GIFDetailActivity", "onSuccess: " + gifPath);
                                Toast.makeText(GIFDetailActivity.this, "Download success!", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Response<File> response) {
                                Toast.makeText(GIFDetailActivity.this, "Download failed!", Toast.LENGTH_SHORT).show();
                                // The toast comes first, then the default error handling from
                                // FileCallback still runs.
                                super.onError(response);
                            }
                        });
            }
        }
        //refresh play button
        Log.d("GIFDetailActivity", "save mp4: " + mp4Path);
        // Enables play at once if an MP4 from an earlier conversion already sits at mp4Path.
        refreshPlayState();
    }


    /**
     * Builds a new bottom sheet on each call. Each int[] holds a row id, a text resource and a
     * start icon, in that order. The ids R.id.gif and R.id.video route taps back into onClick.
     */
    private void showShareDialog() {
        shareDialog = new BottomSheetDialog(this);
        int backgroundColor = ContextCompat.getColor(this, R.color.contentBackground);
        LinearLayout dialogContent = new LinearLayout(this);
        dialogContent.setOrientation(LinearLayout.VERTICAL);
        dialogContent.setBackgroundColor(backgroundColor);
        //init dialog content
        ArrayList<int[]> data = new ArrayList<>();
        data.add(new int[]{R.id.gif, R.string.share_gif, R.drawable.ic_gif});
        data.add(new int[]{R.id.video, R.string.share_video, R.drawable.ic_video});
        int padding = DisplayUtils.dp2px(this, 16);
        for (int[] item : data) {
            TextView share = new TextView(this);
            share.setText(item[1]);
            share.setTextSize(16);
            share.setPadding(padding, 0, padding, 0);
            share.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            share.setCompoundDrawablesWithIntrinsicBounds(item[2], 0, 0, 0);
            share.setCompoundDrawablePadding(padding);
            share.setId(item[0]);
            share.setOnClickListener(this);
            share.setBackgroundDrawable(DrawableUtils.createSelector(Color.GRAY, backgroundColor));
            // Each row fills the width and is three paddings tall; for example, a padding of 32 px
            // gives 96 px rows.
            dialogContent.addView(share, LinearLayout.LayoutParams.MATCH_PARENT, padding * 3);
        }
        shareDialog.setContentView(dialogContent);
        shareDialog.show();
    }

    /**
     * Needs mp4Path to be set, since new File(null) throws. loadGif and the conversion listener
     * call this only after mp4Path has been assigned.
     */
    private void refreshPlayState() {
        if (new File(mp4Path).exists()) {
            playButton.setEnabled(true);
            playButton.setBackground(this.enabledBackground);
        } else {
            playButton.setEnabled(false);
            playButton.setBackground(this.disabledBackground);
        }
    }

    private void showProgress() {
        // Animates the bar's "height" property from 0 up to progressHeight over one second. The
        // bar becomes visible as the animation starts, so it grows into view.
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "height", 0, progressHeight);
        animator.setDuration(1000);
        animator.setRepeatCount(0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }


    private void hideProgress() {
        // Reverse of showProgress. The bar goes INVISIBLE only when the shrink ends, and from then
        // on downloadProgress stops updating it.
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "height", progressHeight, 0);
        animator.setDuration(1000);
        animator.setRepeatCount(0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
    }


    /**
     * Must run before loadGif, which writes into gifImageView and playButton.
     */
    private void initViews() {
        int backgroundColor = ContextCompat.getColor(this, R.color.contentBackground);
        int colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
        convertButton = findViewById(R.id.convert);
        gifImageView = findViewById(R.id.gifImageView);
        progressBar = findViewById(R.id.progressBar);
        playButton = findViewById(R.id.play);

        shareButton = findViewById(R.id.share);
        // The disabled look is a plain colour with no pressed state, unlike the selectors used for
        // the enabled buttons.
        disabledBackground = new ColorDrawable(Color.parseColor("#91b8ff"));
        enabledBackground = DrawableUtils.createSelector(backgroundColor, colorPrimary);
        shareButton.setBackground(DrawableUtils.createSelector(backgroundColor, colorPrimary));
        convertButton.setBackground(DrawableUtils.createSelector(backgroundColor, colorPrimary));

        progressHeight = DisplayUtils.dp2px(this, 4);

        convertButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    /**
     * Returns the video only if it exists on disk, otherwise null. Callers treat null as "not
     * converted yet".
     */
    private File getMp4File() {
        // mp4Path stays null when prepareDirs failed.
        if (mp4Path == null) {
            return null;
        }
        File video = new File(mp4Path);
        if (!video.exists()) {
            return null;
        }
        return video;
    }

    private void playVideo() {
        File video = getMp4File();
        //play video
        if (video != null) {
            //Uri mp4Uri を取得する
            Uri mp4Uri = FileProviderUtils.getFileUri(getApplicationContext(), video);
            //ACTION_VIEW アクションを利用して Intent 発行
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(mp4Uri, "video/*");
            //フラグをセットする
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "糟糕! " +
                        "播放 " + mp4Path + "出现了问题", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Needs a GIF already on disk. An empty gifPath means the download has not finished, and a
     * path without the .gif suffix is rejected before any task starts.
     */
    private void convert() {
        if (TextUtils.isEmpty(gifPath)) {
            Log.d("GIFDetailActivity", "gif file is downloading, please try later.");
            return;
        }
        if (!gifPath.endsWith(".gif")) {
            Toast.makeText(this, "File format error, maybe is Not a gif.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The task writes to mp4Path, the same file refreshPlayState checks, so a finished
        // conversion can enable play.
        GifEncoderTask task = new GifEncoderTask();
        GIF2VideoParams params = new GIF2VideoParams();
        params.gifPath = gifPath;
        params.outputVideoPath = mp4Path;
        task.execute(params);
        showConvertDialog();
        task.setListener(new OnConvertStatusListener() {
            @Override
            public void onProgress(int progress) {
                Log.d("GIFDetailActivity", "progress: " + progress);
                processProgress.setProgress(progress);
                // A progress value of exactly 100 counts as completion: the dialog closes and the
                // play button is checked again against the new file.
                if (progress == 100) {
                    dismissConvertDialog();
                    refreshPlayState();
                }
            }

            @Override
            public void onFailed() {
                Log.d("GIFDetailActivity", "onFailed");
                dismissConvertDialog();
                Toast.makeText(GIFDetailActivity.this, "Processing failed.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Creates one non-cancelable dialog and reuses it for every conversion, resetting the bar to 0
     * each time. processProgress is created with the dialog, so it is set whenever the listener
     * updates it.
     */
    private void showConvertDialog() {
        if (processDialog == null) {
            FrameLayout frameLayout = new FrameLayout(this);
            int padding = DisplayUtils.dp2px(this, 24);
            frameLayout.setPadding(padding, padding, padding, padding * 2);
            processProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            frameLayout.addView(processProgress);
            processDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.processing)
                    .setView(frameLayout)
                    .setCancelable(false)
                    .create();
        }
        processProgress.setProgress(0);
        processDialog.show();
    }

    private void dismissConvertDialog() {
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        // Handles clicks from the convert, play and share buttons and from the two share-sheet
        // rows built in showShareDialog.
        int viewId = v.getId();
        if (viewId == R.id.convert) {
            convert();
        } else if (viewId == R.id.play) {
            playVideo();
        } else if (viewId == R.id.share) {
            showShareDialog();
        } else if (viewId == R.id.gif) {
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
            ShareUtils.shareImage(this, getString(R.string.share_gif), gifPath);
        } else if (viewId == R.id.video) {
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
            // Video sharing needs a converted file; without one, only a toast is shown.
            File mp4File = getMp4File();
            if (mp4File == null) {
                Toast.makeText(this, "需要先转换GIF为视频", Toast.LENGTH_SHORT).show();
            } else {
                VideoShareUtils.shareVideo(this, mp4File);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gifdetail);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // If the info is missing or disabled, the screen closes before any view is bound.
        detailInfo = (GIFDetailInfo) getIntent().getSerializableExtra("data");
        if (detailInfo == null || !detailInfo.isEnable()) {
            finish();
            return;
        }
        initViews();
        // If the directories cannot be made, the screen stays open but loadGif never runs, so no
        // GIF is shown.
        if (!prepareDirs()) {
            Toast.makeText(this, "Not found internal space", Toast.LENGTH_SHORT).show();
            return;
        }
        loadGif();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow just closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
