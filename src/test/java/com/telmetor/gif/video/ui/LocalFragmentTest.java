/*
 * Starts MainNewActivity over a media index of external storage that holds one GIF and one PNG,
 * and grants the permissions it asks for. It checks that the first fragment lists only the GIF. It
 * then checks that a pull-to-refresh picks up a newer GIF and lists it first, and that clicking it
 * opens GIFDetailActivity with that file's path.
 */
package com.telmetor.gif.video.ui;

import static com.telmetor.gif.video.AppHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.telmetor.gif.video.MainNewActivity;
import com.telmetor.gif.video.bean.GIFDetailInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import standin.GifFiles;
import standin.MediaIndex;
import standin.SiteServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalFragmentTest {
    @Rule
    public TemporaryFolder site = new TemporaryFolder();

    @Test
    public void listsTheIndexedGifsRereadsOnPullAndOpensOne() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File old = GifFiles.write(new File(pictures, "old.gif"), 16, 16, 2);
        // Back-dates the first GIF by a minute so the one written later is strictly newer and
        // takes position 0.
        old.setLastModified(old.lastModified() - 60_000);
        // A non-GIF file in the same folder, which the list must leave out: the count below stays
        // at 1.
        Files.write(new File(pictures, "note.png").toPath(), new byte[8]);
        MediaIndex.install(Environment.getExternalStorageDirectory());
        SiteServer server = SiteServer.start(site.getRoot()).useAsProxy(); // for the other tabs' feeds
        try {
            MainNewActivity activity = Robolectric.buildActivity(MainNewActivity.class).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // Answers the last permission request with two grants, one per entry of the array it
            // carries.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            // Fragments appear only after the permission result, so the test waits for the first
            // one.
            runUntil(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
            LocalFragment local = (LocalFragment) activity.getSupportFragmentManager().getFragments().get(0);
            RecyclerView list = local.getRecyclerView();
            // Waits for the list to hold only the GIF and for the refresh spinner to stop, so the
            // later refresh starts from an idle state.
            runUntil(() -> list.getAdapter().getItemCount() == 1 && !local.getSwipeRefreshLayout().isRefreshing());

            File fresh = GifFiles.write(new File(pictures, "fresh.gif"), 16, 16, 2);
            // The new GIF is written before this call, so the reread must find two items.
            local.onRefresh(); // what the layout calls on a pull
            runUntil(() -> list.getAdapter().getItemCount() == 2);

            // The item view must be laid out before it can be clicked.
            runUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent detail = shadowOf(activity).getNextStartedActivity();
            assertEquals(GIFDetailActivity.class.getName(), detail.getComponent().getClassName());
            // The detail screen receives a GIFDetailInfo under the "data" extra, whose sdPath is
            // the newest GIF.
            assertEquals(fresh.getAbsolutePath(), ((GIFDetailInfo) detail.getSerializableExtra("data")).sdPath);
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running for later
            // tests.
            server.stop();
        }
    }
}
