/*
 * Main screen with three tabs of GIF sources. Nothing is built until both storage permissions are
 * held: checkAndInitData either runs startFlow or asks EasyPermissions for them. It is called
 * again after a grant and after returning from the app settings screen. startFlow sets up the tabs
 * and a ViewPager over LocalFragment, YyzFragment and GiphyFragment.
 */
package com.telmetor.gif.video.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.telmetor.gif.video.ui.adapter.MainPagerAdapter;
import com.telmetor.gif.video.widget.PopMenuView;
import com.telmetor.giftovideo.R;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class Main2Activity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    private static final int REQUEST_FILE_ACCESS = 123;
    private static final String[] NEED_PERMISSION = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final String TAG = "MainActivity";
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private String[] mTabTitles;

    private void initView() {
        mTabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.viewPager);
    }


    private void showPopMenu(View v) {
        PopMenuView popMenuView = new PopMenuView(this);
        popMenuView.showMenu(v);
    }

    private void startFlow() {
        initView();
        mTabTitles = new String[]{getResources().getString(R.string.title_local)
                , getResources().getString(R.string.funny_gif)
                , getResources().getString(R.string.title_giphy)};
        // mTabTitles and the fragments list share the order local, funny, Giphy. Only the first tab
        // starts selected.
        for (int i = 0; i < mTabTitles.length; i++) {
            String tabString = mTabTitles[i];
            mTabLayout.addTab(mTabLayout.newTab().setText(tabString), i == 0);
        }
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new LocalFragment());
        fragments.add(new YyzFragment());
        fragments.add(new GiphyFragment());

        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments, mTabTitles);

        mViewPager.setAdapter(mainPagerAdapter);
        // In fixed mode the three tabs share the bar's width equally.
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setupWithViewPager(mViewPager);
    }


    /**
     * EasyPermissions calls this annotated method again once every permission requested under
     * REQUEST_FILE_ACCESS is granted.
     */
    @AfterPermissionGranted(REQUEST_FILE_ACCESS)
    public void checkAndInitData() {
        if (EasyPermissions.hasPermissions(this, NEED_PERMISSION)) {
            startFlow();
        } else {
            EasyPermissions.requestPermissions(this, "Need SDcard permission to work", REQUEST_FILE_ACCESS, NEED_PERMISSION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // Returned from the app settings screen
            checkAndInitData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        checkAndInitData();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        checkAndInitData();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

}
