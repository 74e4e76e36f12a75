/*
 * Lets the user pick an image with the system content picker, shows it, and converts a picked GIF
 * into an mp4 file on external storage. pickImage starts the picker with request code 4001, and
 * onActivityResult passes a successful result with that code to loadImage. loadImage resolves the
 * Uri to a file path and either builds a GifDrawable, recording gifPath and gifDrawable, or
 * decodes a still bitmap instead. The action button starts convertToVideo, which does nothing
 * until a GIF has loaded successfully and set both fields.
 */
package com.telmetor.gif.video;

import lib.android.util.uri.UriPathResolver;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.telmetor.giftovideo.R;
import com.telmetor.gif.video.test.GifToVideoEncoder;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private Button actionButton;
    private Button addButton;
    private ImageView imageView;
    /**
     * Written only at the end of a successful GIF load; convertToVideo reads it on a background
     * thread.
     */
    private String gifPath;
    private GifDrawable gifDrawable;

    private void initViews() {
        actionButton = findViewById(R.id.bt_action);
        addButton = findViewById(R.id.bt_add);
        imageView = findViewById(R.id.imageView);
        actionButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    /**
     * An empty path shows a toast. A path ending in .gif is tried as an animated drawable, and if
     * that throws IOException the file is decoded as a still bitmap instead. Other paths go
     * straight to bitmap decoding, and a null bitmap shows a toast. Loading a still image leaves
     * gifPath and gifDrawable from any earlier GIF unchanged.
     */
    private void loadImage(Uri uri) {
        String path = UriPathResolver.getPath(this, uri);
        Log.d("--", "gif path: " + path);
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, "空", Toast.LENGTH_SHORT).show();
        } else if (path.endsWith(".gif")) {
            try {
                gifDrawable = new GifDrawable(path);
                imageView.setImageDrawable(gifDrawable);
                // Set after the GifDrawable constructor returns, so a path is recorded only when
                // the GIF could be opened.
                gifPath = path;
            } catch (IOException e) {
                e.printStackTrace();
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    Toast.makeText(this, "图片格式错误", Toast.LENGTH_LONG).show();
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                Toast.makeText(this, "图片格式错误", Toast.LENGTH_LONG).show();
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    private void convertToVideo() {
        // Encodes the loaded GIF into an mp4 on external storage, off the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no GIF loaded there is nothing to encode, so the thread returns before
                // touching storage.
                if (TextUtils.isEmpty(gifPath) || gifDrawable == null) {
                    return;
                }
                File sd = Environment.getExternalStorageDirectory();
                // The file is named "a", then the current time in milliseconds, then ".mp4", so
                // each conversion normally gets a new name.
                File video = new File(sd, "a" + System.currentTimeMillis() + ".mp4");
                try {
                    // The encoder instance is not kept; any exception thrown while building it is
                    // printed and otherwise dropped.
                    new GifToVideoEncoder(gifPath, video);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Request code 4001 must match the check in onActivityResult.
        startActivityForResult(intent, 4001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the picker request is handled here; anything else,
        // including a cancelled pick, goes to the superclass.
        if (resultCode == RESULT_OK && requestCode == 4001) {
            Uri uri = data.getData();
            loadImage(uri);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_action:
                // Shows the current gifPath, which is null until a GIF has loaded, before the
                // conversion thread starts.
                Toast.makeText(this, "path: " + gifPath, Toast.LENGTH_LONG).show();
                convertToVideo();
                break;
            case R.id.bt_add:
                pickImage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
    }
}
