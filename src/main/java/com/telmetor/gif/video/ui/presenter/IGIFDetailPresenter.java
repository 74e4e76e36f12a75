package com.telmetor.gif.video.ui.presenter;

/**
 * Save and share actions, each given the path of the file.
 */
public interface IGIFDetailPresenter {
    /**
     * 分享视频
     * @param filePath
     */
    void shareVideo(String filePath);

    /**
     * 分享gif
     * @param filePath
     */
    void shareGIF(String filePath);

    /**
     * 保存到相册
     * @param filePath
     */
    void saveGifToGallery(String filePath);
}
