// Stand-in for the libVLC renderer (org.videolan.libvlc) that plays nothing, written from this app's callers.
package org.videolan.libvlc;

/**
 * 视频尺寸回调
 */
public interface VideoInterface {
    void setSize(int width, int height);
}
