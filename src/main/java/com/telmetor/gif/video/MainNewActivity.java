/*
 * Hosts four fragments in a ViewPager, each with a matching tab, but builds them only once storage
 * read and write permissions are granted. onCreate calls checkAndInitData, which either builds the
 * pages at once or requests the permissions through EasyPermissions. The grant callback, the
 * annotated re-invocation and the return from the system settings screen all route back into
 * checkAndInitData. The options menu offers a rating action.
 */
package com.telmetor.gif.video;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.telmetor.gif.video.ui.GXGFragment;
import com.telmetor.gif.video.ui.GiphyFragment;
import com.telmetor.gif.video.ui.HNFragment;
import com.telmetor.gif.video.ui.LocalFragment;
import com.telmetor.gif.video.ui.adapter.MainPagerAdapter;
import com.telmetor.giftovideo.R;

import telmetor.android.common.market.MarketUtils;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainNewActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private String[] titles;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        setSupportActionBar(findViewById(R.id.toolbar));
        checkAndInitData();
    }


    /**
     * Titles and fragments are listed in the same page order and passed together to
     * MainPagerAdapter, so a new page needs an entry at the same position in both.
     */
    private void setupPages() {
        bindViews();
        titles = new String[]{
                getResources().getString(R.string.title_local),
                getResources().getString(R.string.funny_gif),
                getResources().getString(R.string.tab_popular),
                getResources().getString(R.string.title_giphy)
        };
        for (int i = 0; i < titles.length; i++) {
            String name = titles[i];
            // The second argument marks only the first tab as selected.
            tabLayout.addTab(tabLayout.newTab().setText(name), i == 0);
        }
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new LocalFragment());
        fragments.add(new GXGFragment());
        fragments.add(new HNFragment());
        fragments.add(new GiphyFragment());
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments, titles);
        // A limit this large keeps every page's fragment alive once it is created, instead of
        // dropping pages away from the current one.
        viewPager.setOffscreenPageLimit(Integer.MAX_VALUE);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
    }


    private void bindViews() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
    }


    /**
     * Both storage permissions must be held before any page is built; checkAndInitData checks and
     * requests them together.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        checkAndInitData();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d("MainActivity", "onPermissionsDenied:" + requestCode + ":" + perms.size());
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .build()
                    .show();
        }
    }

    /**
     * With both permissions it builds the pages; otherwise it requests them with code 123. That is
     * the same code the annotation listens for, so EasyPermissions calls this method again once
     * all are granted.
     */
    @AfterPermissionGranted(123)
    public void checkAndInitData() {
        if (EasyPermissions.hasPermissions(this, PERMISSIONS)) {
            // Already have permission, do the thing
            setupPages();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "Need SDcard permission to work",
                    123, PERMISSIONS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the app settings screen re-checks the permissions, since the user may
        // have granted them there.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // user returned from app settings screen
            checkAndInitData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the rate item is handled here; every other item falls through to the default
        // handling.
        if (id == R.id.rate_us) {
            MarketUtils.rateApp(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied here.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
