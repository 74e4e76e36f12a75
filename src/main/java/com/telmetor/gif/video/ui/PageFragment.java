/*
 * A BaseFragment subclass whose layout id is 0 and whose startFlow does nothing.
 */
package com.telmetor.gif.video.ui;

import com.telmetor.gif.video.ui.base.BaseFragment;

public class PageFragment extends BaseFragment {
    @Override
    protected int setLayoutId() {
        return 0;
    }

    @Override
    protected void startFlow() {

    }
}
