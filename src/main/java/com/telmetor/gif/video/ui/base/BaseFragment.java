/*
 * Template for fragments: onCreateView inflates the subclass layout without attaching it to the
 * container and keeps it in contentView, then onViewCreated calls startFlow, so subclass setup can
 * look up child views through contentView.
 */
package com.telmetor.gif.video.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    protected View contentView;
    /**
     * 设置布局Id
     * @return the layout id
     */
    protected abstract int setLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(setLayoutId(), container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startFlow();
    }

    /**
     * 开启流程
     */
    protected abstract void startFlow();

}
