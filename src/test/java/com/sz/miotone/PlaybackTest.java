/*
 * Walks MiotoneModel's playback calls through the MediaPlayer it exposes. After a release there is
 * no engine and time queries answer -1. The first play call after a release starts playing on a
 * new thread, so the test waits for it. Later calls switch the same player between the movie and
 * photo links at once, and file playback followed by a release shows that the player stops and
 * time goes back to -1.
 */
package com.sz.miotone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tortetec.example.AppTestBase;
import com.tortetec.util.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VlcEngine;

import static com.sz.miotone.MiotoneModel.*;
import static org.junit.Assert.*;

/** MiotoneModel's playback calls drive the renderer stand-in. */
public class PlaybackTest extends AppTestBase {

    @Test
    public void playbackCallsDriveTheRenderer() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final Handler handler = new Handler(Looper.getMainLooper());
        // The URLs are taken from the camera state so that getUrl can be compared against them.
        Util.movie_url = camera.state("movielink");
        Util.photo_url = camera.state("photolink");
        // Releasing first gives a known start with no engine, whatever earlier tests left behind.
        releaseNVTKitModel();
        assertTrue(isVideoEngineNull());
        // -1 from both time queries means there is no player.
        assertEquals(-1f, videoQryCurtime(), 0f);
        assertEquals(-1f, videoQryLenth(), 0f);

        // the first live-view call plays on a new thread
        videoPlayForLiveView(context, null, handler, null, null);
        // Playing begins on another thread, so the test polls for it.
        waitFor("live view", MiotoneModel::videoQryisPlaying);
        // The same player object is asserted on below, which shows the engine is reused rather
        // than rebuilt.
        MediaPlayer player = getMediaPlayer();
        assertEquals(Util.movie_url, player.getUrl());
        videoPause();
        assertFalse(videoQryisPlaying());
        videoResumePlay();
        assertTrue(videoQryisPlaying());
        // The position set is read back unchanged: 4000 gives 4000.
        videoSetPosition(4000);
        assertEquals(4000f, videoQryCurtime(), 0f);
        videoSetSpeed(2);
        assertEquals(2f, player.getRate(), 0f);
        videoStopPlay();
        assertFalse(videoQryisPlaying());
        // Stopping resets the current time to 0. Only a release gives -1.
        assertEquals(0f, videoQryCurtime(), 0f);

        // later calls reuse the engine and play at once
        videoPlayForPhotoCapture(context, null, handler, null, null);
        assertEquals(Util.photo_url, player.getUrl());
        assertTrue(player.isPlaying());
        videoPlayForLiveView(context, null, handler, null, null);
        assertEquals(Util.movie_url, player.getUrl());
        videoStop();
        assertFalse(player.isPlaying());
        assertFalse(VlcEngine.isPlay);

        // The player is fetched again for file playback because it may be a different object.
        videoPlayForFile("/sdcard/DCIM/2026_1212_080000.MP4", context, null, handler, null, null);
        MediaPlayer filePlayer = getMediaPlayer();
        assertEquals("/sdcard/DCIM/2026_1212_080000.MP4", filePlayer.getUrl());
        assertTrue(videoQryisPlaying());
        releaseNVTKitModel();
        assertFalse(filePlayer.isPlaying());
        assertEquals(-1f, videoQryCurtime(), 0f);

        // after the release the first photo call plays on a new thread again
        videoPlayForPhotoCapture(context, null, handler, null, null);
        // The test waits for both conditions, because playing alone could still be on the old URL.
        waitFor("photo view", () -> videoQryisPlaying() && Util.photo_url.equals(getMediaPlayer().getUrl()));
        releaseNVTKitModel();
    }
}
