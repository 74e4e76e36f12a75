package com.telmetor.gif.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmetor.giftovideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import standin.AvcEncoder;
import standin.GifFiles;
import standin.MediaIndex;
import standin.SiteServer;

/**
 * Starts the app on the Robolectric host, as a user would: not a test (surefire leaves it out of
 * the default run). The activity is -Dstart.activity (MainNewActivity by default), the tab tapped
 * -Dstart.tab (none by default); it writes
 * target/start-&lt;activity&gt;.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // the web sites the feeds read: the site stand-in, rendered from -Dsite.folder's GIFs
        String folder = System.getProperty("site.folder");
        if (folder == null) {
            folder = "target/site-gifs";
            for (int i = 1; i <= 6; i++) {
                GifFiles.write(new File(folder, "gif" + i + ".gif"), 120, 90, 6);
            }
        }
        SiteServer.start(new File(folder)).useAsProxy();
        // the host's media index (over external storage, with a few GIFs on it) and its H.264 encoder
        File storage = Environment.getExternalStorageDirectory();
        for (int i = 1; i <= 3; i++) {
            GifFiles.write(new File(storage, "DCIM/local" + i + ".gif"), 120, 90, 6);
        }
        MediaIndex.install(storage);
        AvcEncoder.install();

        String name = System.getProperty("start.activity", MainNewActivity.class.getName());
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();

        // the user taps Allow on the permission dialog
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        // the user taps the tab that -Dstart.tab names (0 is the first), where there are tabs
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        String tab = System.getProperty("start.tab");
        if (tabs != null && tab != null) {
            tabs.getTabAt(Integer.parseInt(tab)).select();
        }
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "start-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
