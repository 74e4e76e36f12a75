package com.telmetor.gif.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;

import com.telmetor.gif.video.ui.Main2Activity;
import com.telmetor.giftovideo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import pub.devrel.easypermissions.AppSettingsDialog;
import standin.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    /**
     * Order matters: assertArrayEquals compares element by element, so the request must list write
     * before read.
     */
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SiteServer sites;

    @Before
    public void startSites() throws Exception {
        sites = SiteServer.start(folder.getRoot()).useAsProxy();
    }

    @After
    public void stopSites() {
        sites.stop();
    }

    /**
     * Delivers the same result for both permissions, after checking that the request is the
     * expected one.
     */
    private static void answer(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertArrayEquals(PERMS, request.requestedPermissions);
        // Only a grant is mirrored in the shadow application, so later permission checks agree
        // with the delivered result.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        }
        activity.onRequestPermissionsResult(123, PERMS, new int[]{result, result});
        // Lets posted work such as tab setup or the dialog run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passing no titles asserts that the screen has no tabs at all.
     */
    private static void assertTabs(Activity activity, String... titles) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
    }

    /**
     * No rationale flag is set here, so the denial reads as permanent and the screen must offer
     * its settings dialog.
     */
    private static void deniedForGoodThenGrantedInSettings(Class<? extends Activity> type, String... titles) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertTabs(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button must launch the app-details settings for this package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        // Permissions are granted "in settings", yet the result code is RESULT_CANCELED with no
        // data. The screen must therefore re-check its permissions on return rather than trust the
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTabs(activity, titles);
    }

    @Test
    public void mainScreenDeniedForGoodSendsToSettingsAndChecksOnReturn() {
        deniedForGoodThenGrantedInSettings(MainNewActivity.class, "Local", "Funny GIF", "Popular", "Giphy");
    }

    @Test
    public void mainScreenDeniedOnceShowsNoSettingsDialog() {
        MainNewActivity activity = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        for (String perm : PERMS) {
            // With the rationale flag set, the denial counts as a first refusal.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        }
        answer(activity, PackageManager.PERMISSION_DENIED);
        // After a first refusal, neither a dialog nor tabs may appear.
        assertNull(ShadowDialog.getLatestDialog());
        assertTabs(activity);
    }

    @Test
    public void secondScreenAllowedShowsItsThreeTabs() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertTabs(activity, "Local", "Funny GIF", "Giphy");
    }

    @Test
    public void secondScreenDeniedForGoodSendsToSettingsAndChecksOnReturn() {
        deniedForGoodThenGrantedInSettings(Main2Activity.class, "Local", "Funny GIF", "Giphy");
    }

    private static String rateUs() {
        MainNewActivity activity = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        // true means the activity handled the Rate Us item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.rate_us));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void rateUsOpensTheStoreWebPageWithoutAStoreApp() {
        assertEquals("https://play.google.com/store/apps/details?id=com.telmetor.giftovideo", rateUs());
    }

    @Test
    public void rateUsOpensTheStoreAppWhenThereIsOne() {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.telmetor.giftovideo")), store);
        assertEquals("market://details?id=com.telmetor.giftovideo", rateUs());
    }
}
