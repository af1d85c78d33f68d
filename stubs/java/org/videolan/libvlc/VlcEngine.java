// Stand-in for the libVLC renderer (org.videolan.libvlc) that plays nothing, written from this app's callers.
package org.videolan.libvlc;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 播放引擎：创建时就带一个播放器，并成为当前引擎；静态的 createPlayer 让当前引擎的播放器播放该地址。
 */
public class VlcEngine {
    public static boolean isPlay = false;
    private static volatile VlcEngine current;
    private static boolean alive = false;
    private static int network_cache = 1000;

    private final MediaPlayer mMediaPlayer = new MediaPlayer();

    public VlcEngine(Context context) {
        current = this;
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public static void getAlive(boolean isAlive) {
        alive = isAlive;
    }

    public static void createPlayer(String url, SurfaceHolder holder, boolean isLive, Handler handler, SurfaceView surfaceView) {
        VlcEngine engine = current;
        if (engine == null) {
            // 引擎已释放，没有播放器可用
            return;
        }
        engine.mMediaPlayer.setUrl(url);
        engine.mMediaPlayer.play();
        isPlay = true;
    }

    public static void releasePlayer() {
        VlcEngine engine = current;
        if (engine != null) {
            engine.mMediaPlayer.stop();
        }
        current = null;
        isPlay = false;
    }

    public static void setNetwork_cache(int cache) {
        network_cache = cache;
    }

    public static int getNetwork_cache() {
        return network_cache;
    }
}
