// Stand-in for the libVLC renderer (org.videolan.libvlc) that plays nothing, written from this app's callers.
package org.videolan.libvlc;

/**
 * 播放器：只记住地址、播放状态、时间、时长和速率，不解码
 */
public class MediaPlayer {
    private volatile String url;
    private volatile boolean playing = false;
    private volatile long time = 0;
    private volatile float rate = 1.0f;

    void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        time = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * The time never advances while playing, unlike libVLC, where it follows the playback
     * position.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    // 不解码，时长为 0
    public long getLength() {
        return 0;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public float getRate() {
        return rate;
    }
}
