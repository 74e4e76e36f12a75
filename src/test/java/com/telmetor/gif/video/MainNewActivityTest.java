package com.telmetor.gif.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.telmetor.giftovideo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class MainNewActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void grantingStoragePermissionsShowsTheFourTabs() throws Exception {
        // The feeds behind the tabs read their pages through this proxy.
        SiteServer sites = SiteServer.start(folder.getRoot()).useAsProxy();
        MainNewActivity activity = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);

        // Grants in the shadow application before delivering the result, so checks made while
        // handling it also find the permissions held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Runs work posted to the main looper, so the tabs exist before they are counted.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"Local", "Funny GIF", "Popular", "Giphy"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        sites.stop();
    }
}
