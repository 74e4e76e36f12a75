/*
 * Callback that receives the GIFDetailInfo of an item chosen to open its detail.
 */
package com.telmetor.gif.video.callback;

import com.telmetor.gif.video.bean.GIFDetailInfo;

public interface OnDetailClickListener {
    void onClick2Detail(GIFDetailInfo item);
}
