package com.telmetor.gif.video.callback;

/**
 * Generic task callback, where T is the type of the final result.
 */
public interface TaskListener<T> {
    /**
     * 任务完成
     *
     * @param result 执行结果
     */
    void onFinish(T result);

    /**
     * 任务执行进度变化
     *
     * @param progress 当前进度
     */
    void onProgressChanged(int progress);
}
