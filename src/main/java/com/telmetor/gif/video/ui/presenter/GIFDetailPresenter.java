package com.telmetor.gif.video.ui.presenter;

/**
 * Presenter carrying out the save and share actions declared in IGIFDetailPresenter.
 */
public class GIFDetailPresenter implements IGIFDetailPresenter {


    @Override
    public void saveGifToGallery(final String filePath) {
        // TODO: 将gif保存到相册
    }


    @Override
    public void shareGIF(String filePath){
        // TODO: 分享gif到其他App
    }


    @Override
    public void shareVideo(String filePath) {
        // TODO: 分享视频到其他APP
    }

}
