// Stand-in for OkGo's Progress (com.lzy.okgo, not served by the registry): download progress.
package com.lzy.okgo.model;

public class Progress {

    /** Share done, 0..1. */
    public float fraction;
    public long currentSize;
    /** Total bytes, or -1 when the server does not say. */
    public long totalSize;
}
