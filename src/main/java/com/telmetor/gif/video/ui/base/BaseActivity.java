/*
 * Template for activities: onCreate asks checkIntent whether the launching intent is acceptable,
 * and if so sets the subclass layout, runs the status-bar hook, then startFlow; otherwise it logs
 * and finishes.
 */
package com.telmetor.gif.video.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base check always passes, so only subclasses can reject an intent.
        if (checkIntent(getIntent())) {
            setContentLayout();
            startFlow();
        } else {
            Log.d("Activity", "checkIntent is false");
            finish();
        }
    }

    /**
     * 启动流程
     */
    protected abstract void startFlow();

    protected void setContentLayout() {
        setContentView(setLayoutId());
        setStatusBar();
    }

    protected void setStatusBar() {
    }

    protected boolean checkIntent(Intent intent) {
        return true;
    }

    /**
     * 设置布局Id
     * @return the layout id
     */
    protected abstract int setLayoutId();
}
