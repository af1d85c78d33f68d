/*
 * Gives an app one set of static methods to show a camera's video over libvlc and to send control
 * and query commands to the device. The live-view and photo entry points create a single shared
 * VlcEngine on the first call and build its player on a background thread. Later calls stop the
 * current player and rebuild it on the caller's thread, until releaseNVTKitModel clears the
 * engine. The query and control methods read the shared engine's MediaPlayer, and the device
 * commands mostly pass straight to MethodSet. The Wi-Fi event methods keep one Handler in a static
 * field so the notify socket can be closed and reopened with it later.
 */
package com.sz.miotone;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tortetec.util.ParseResult;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;

import java.util.Map;
import java.util.TreeMap;

import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VideoInterface;
import org.videolan.libvlc.VlcEngine;

/**
 * Every method is static and the player sits in the static mVlcEngine field, so all callers in the
 * process share one engine and one player.
 */
public class MiotoneModel {
    /**
     * No method here reads these mode values; changeMode forwards whatever int it gets.
     */
    public static final int MODE_PHOTO = 0;
    public static final int MODE_MOVIE = 1;
    public static final int MODE_PLAYBACK = 2;

    // 初始化返回参数
    public static final int INIT_SUCCESS = 0;// 初始化成功
    public static final int INIT_FAIL_CONNECTION_FAIL = 1;// 初始化失败，连接错误
    public static final int INIT_FAIL_BAD_COMMAND = 2; // 初始化失败，命令执行错误
    public static final int INIT_FAIL_UNKNOWN_DEVICE = 3;// 无法识别该设备
    private static String sdk_version = "1.1.8";
    Context mContext;
    private static boolean isTvFormat = false;
    private static boolean isSupGsensor = false;
    private static boolean isHeartbeatAble = false;
    private static boolean isValid = true;
    public static boolean isHeartbeat = true;
    private static Handler eventHandler;


    /********************************************* video *********************************************/

    private static VlcEngine mVlcEngine;
    /**
     * The live-view and photo entry points act only when this is 0 or 1. It starts at 1 and
     * nothing in this class assigns it, so those checks pass.
     */
    private static int state = 1;

/**
     * 实时预览
     */

    public static void videoPlayForLiveView(Context context, VideoInterface videoInterface, android.os.Handler handler, SurfaceHolder holder, SurfaceView surfaceView) {
        if (state == 0 || state == 1) {
            // The first call, or the first after releaseNVTKitModel, creates the engine and leaves
            // player creation to a new thread. Later calls reuse the engine and rebuild the player
            // on the calling thread.
            if (mVlcEngine == null) {
                mVlcEngine = new VlcEngine(context);// 创建播放器

                // MoviePlayTask runs devHeartBeat before createPlayer, so both happen on the new
                // thread rather than the caller's.
                MoviePlayTask moviePlayTask = new MoviePlayTask(holder, handler, surfaceView);
                Thread moviePlayTaskThread = new Thread(moviePlayTask);
                moviePlayTaskThread.start();
            } else {
                if (mVlcEngine.getMediaPlayer() != null) {
                    // Stops whatever the existing player is showing before a new player is built
                    // for the live URL.
                    mVlcEngine.getMediaPlayer().stop();
                }
                // Only this reuse path passes true to VlcEngine.getAlive. The first-call thread
                // path and both photo paths skip it.
                VlcEngine.getAlive(true);
                // The third argument is true for the live stream at Util.movie_url. Every photo
                // and file path passes false.
                VlcEngine.createPlayer(Util.movie_url, holder, true, handler, surfaceView);
            }
        }
    }

    /**
     * 在后台线程中检查心跳后创建播放器
     *
     */

    public static class MoviePlayTask implements Runnable{

        /**
         * These are captured at construction, so run, on another thread, hands createPlayer the
         * same holder, handler and view the caller supplied.
         */
        private final SurfaceHolder surfaceHolder;
        private final Handler handler;
        private final SurfaceView surfaceView;
        MoviePlayTask(SurfaceHolder surfaceHolder, Handler handler, SurfaceView surfaceView){
            this.surfaceHolder = surfaceHolder;
            this.handler = handler;
            this.surfaceView = surfaceView;
        }

        @Override
        public void run() {
            // Util.movie_url is read when the thread runs, not when the task was built, so a
            // change made in between is picked up.
            String movie_url = Util.movie_url;
            String devHeartBeat = devHeartBeat();
            // As shown, devHeartBeat returns the constant "success", so this null branch is not
            // taken and createPlayer is called.
            if (devHeartBeat == null){
                Log.e("devheart失败","devHeartBeat fail");
            }else {
                VlcEngine.createPlayer(movie_url, surfaceHolder, true, handler, surfaceView);
            }
        }
    }
    /**
     * Works like MoviePlayTask, but for Util.photo_url and with false as the third createPlayer
     * argument.
     */
    public static class PhotoPlayTask implements Runnable{

        private final SurfaceHolder surfaceHolder;
        private final Handler handler;
        private final SurfaceView surfaceView;
        PhotoPlayTask(SurfaceHolder surfaceHolder, Handler handler, SurfaceView surfaceView){
            this.surfaceHolder = surfaceHolder;
            this.handler = handler;
            this.surfaceView = surfaceView;
        }

        @Override
        public void run() {
            String photo_url = Util.photo_url;
            String devHeartBeat = devHeartBeat();
            if (devHeartBeat == null){
                Log.e("devheart失败","devHeartBeat fail");
            }else {
                VlcEngine.createPlayer(photo_url, surfaceHolder, false, handler, surfaceView);
            }
        }
    }

    /**
     * 拍照播放
     *
     */
    public static void videoPlayForPhotoCapture(Context context, VideoInterface videoInterface, android.os.Handler handler, SurfaceHolder holder, SurfaceView surfaceView) {
        if (state == 0 || state == 1) {
            // Follows the same first-call and reuse split as videoPlayForLiveView, except that the
            // reuse path does not call VlcEngine.getAlive.
            if (mVlcEngine == null) {
                mVlcEngine = new VlcEngine(context);
                PhotoPlayTask photoPlayTask = new PhotoPlayTask(holder,handler,surfaceView);
                Thread photoPlayTaskThread = new Thread(photoPlayTask);
                photoPlayTaskThread.start();
            } else {
                if (mVlcEngine.getMediaPlayer() != null) {
                    mVlcEngine.getMediaPlayer().stop();
                }
                VlcEngine.createPlayer(Util.photo_url, holder, false, handler, surfaceView);

            }
        }
    }
    /**
     * Unlike the other two entry points, this ignores state and assigns a fresh VlcEngine on every
     * call. It then builds the player for the given path on the calling thread, with false as the
     * third argument.
     */
    public static void videoPlayForFile(String path,Context context, VideoInterface videoInterface, android.os.Handler handler, SurfaceHolder holder, SurfaceView surfaceView){
        mVlcEngine = new VlcEngine(context);
        VlcEngine.createPlayer(path, holder, false, handler, surfaceView);
    }

    /**
     * Does nothing when there is no engine or no player yet.
     */
    public static void videoStop(){
        if (mVlcEngine != null && mVlcEngine.getMediaPlayer() != null) {
            mVlcEngine.getMediaPlayer().stop();
            // The static VlcEngine.isPlay flag is cleared only when a player exists.
            VlcEngine.isPlay = false;
        }
    }
    /**
     * Keeps the handler in eventHandler so resetWifiEventListener can hand it to MethodSet again
     * later.
     */
    public static void setWifiEventListener(Handler handler){
        Log.e("WifiEvent","set eventHandler");
        eventHandler = handler;
        MethodSet.setNotifyHandler(handler);
    }
    /**
     * Re-registers the saved handler before initNotifySocket. If setWifiEventListener was never
     * called, the saved handler is null and MethodSet receives null.
     */
    public static void resetWifiEventListener(){
        Log.e("WifiEvent","reset eventHandler");
        MethodSet.setNotifyHandler(eventHandler);
        MethodSet.initNotifySocket();
    }
    /**
     * Only logs; the notify socket and the saved handler are left as they are.
     */
    public static void stopWifiEventListener(){
        Log.e("WifiEvent","stop eventHandler");
    }
    /**
     * Closes the notify socket but keeps eventHandler, so resetWifiEventListener can reopen the
     * socket with the same handler.
     */
    public static void removeWifiEventListener(){
        Log.e("WifiEvent","remove eventHandler");
        MethodSet.closeNotifySocket();
    }

    /**
     * 释放播放器
     */

    public static void releaseNVTKitModel(){
        // Releases the player before dropping the engine. With mVlcEngine null, the next live-view
        // or photo call takes the create-and-thread path again. The query methods that check for
        // null fall back to -1 or false.
        VlcEngine.releasePlayer();
        mVlcEngine = null;
    }

    /**
     * 视频查询当前时间
     */
    public static float videoQryCurtime(){
        // Returns -1 when no engine or player exists, so callers can tell "no player" apart from a
        // real time value.
        float curtime = -1;
        // The player's time value is widened to float here, so a very large time loses precision.
        if (mVlcEngine != null && mVlcEngine.getMediaPlayer() != null) {
            curtime = mVlcEngine.getMediaPlayer().getTime();
        }
        return curtime;
    }

    /**
     * 视频拖放
     *
     */
    public static void videoSetPosition(long curTime) {
        // No null check here. Call this only after one of the playback entry points has created
        // the engine, or it throws NullPointerException. The same holds for videoSetSpeed,
        // videoQryisPlaying, videoPause and getMediaPlayer.
        mVlcEngine.getMediaPlayer().setTime(curTime);
    }

    /*
     *  setRate 设置播放速率
     */

    public static void videoSetSpeed(int speed){
        // The int is widened to float for setRate, so only whole-number rates such as 1 or 2 can
        // be requested here.
        mVlcEngine.getMediaPlayer().setRate(speed);
    }

    /**
     * 视频查询总时长
     */
    public static float videoQryLenth(){
        // Returns -1 without an engine or player, matching videoQryCurtime.
        float length = -1;
        if (mVlcEngine != null && mVlcEngine.getMediaPlayer() != null) {
            length = mVlcEngine.getMediaPlayer().getLength();
        }
        return length;
    }

    /**
     * 视频查询当前播放状态
     */
    public static boolean videoQryisPlaying(){
        return mVlcEngine.getMediaPlayer().isPlaying();
    }
    /**
     * 判断播放器是否为空
     */
    public static boolean isVideoEngineNull(){
        // Gives callers a check to make before the methods that assume both an engine and a player
        // exist.
        return mVlcEngine == null || mVlcEngine.getMediaPlayer() == null;
    }
    /**
     * 视频暂停播放
     */
    public static void videoPause(){
        mVlcEngine.getMediaPlayer().pause();
    }
    /**
     * 视频继续播放
     */
    public static void videoResumePlay(){
        // Resume and stop both do nothing without an engine and player.
        if(mVlcEngine != null && mVlcEngine.getMediaPlayer() != null){
            mVlcEngine.getMediaPlayer().play();
        }
    }

    /**
     * 停止播放
     */

    public static void videoStopPlay(){
        // Unlike videoStop, this leaves VlcEngine.isPlay unchanged.
        if(mVlcEngine != null && mVlcEngine.getMediaPlayer() != null){
            mVlcEngine.getMediaPlayer().stop();
        }
    }

    /**
     * 获取当前播放器
     */
    public static MediaPlayer getMediaPlayer() {
        return mVlcEngine.getMediaPlayer();
    }
    /**
     * 设置视频播放网络缓冲
     */

    public static void setNetwork_cache(int network_cache) {
        // Uses a static setter on VlcEngine, so it can be called before any engine has been
        // created.
        VlcEngine.setNetwork_cache(network_cache);
    }
    /**
     * 获取视频播放网络缓冲
     */
    public static int getNetwork_cache(){
        return VlcEngine.getNetwork_cache();
    }

    /**************************************************************************** 设备控制 ****************************************************************************/
    /**
     * 切换设备模式
     *
     */
    public static String changeMode(int dev) {
        // From here on, most device commands pass their arguments to MethodSet and return its
        // result unchanged. Those that go elsewhere or add a step carry their own note.
        return MethodSet.changeMode(dev);
    }

    /**
     *  拍照
     *
     */
    public static Map takePhoto() {
        return MethodSet.takePhoto();

    }

    /*  录像时拍照 */

    public static String takePictureOnRecord(){
        return MethodSet.takePictureOnRecord();
    }

    /*  开始录像 */

    public static String recordStart(){
        // Sends "1" to start recording; recordStop sends "0" to stop.
        return MethodSet.recordStart("1");
    }

    /*  停止录像 */

    public static String recordStop(){
        return MethodSet.recordStop("0");
    }


    /************************************************************************** 查询功能 **************************************************************************/
    /**
     * 获取录像分辨率列表信息
     */
    public static ParseResult qryDeviceRecSizeList() {
        return MethodSet.qryDeviceRecSizeList();
    }
    /**
     * 获取设备的状态
     *
     */
    public static Map qryDeviceStatus() {
        return MethodSet.qryDeviceStatus();
    }

    /* 获取电池状态 */

    public static String qryBatteryStatus(){
        return MethodSet.qryBatteryStatus();
    }

    /**
     * 获取录像最大时长
     *
     */
    public static String qryMaxRecSec() {
        return MethodSet.qryMaxRecSec();
    }
    /**
     * 获取最大连图数量
     */
    public static String qryMaxPhotoNum(){
        return MethodSet.qryMaxPhotoNum();
    }
    /**
     * 设置EV
     *
     */
    public static String setMovieEV(String str_EV) {
        // The EV value is passed on as a string with no range check here, so MethodSet or the
        // device decides what is valid.
        return MethodSet.setMovieEV(str_EV);
    }
    /*  获取文件列表*/

    public static ParseResult getFileList() {
        return MethodSet.getFileList();
    }

    /* 通过url删除文件
    *
    * */

    public static String delFileFromUrl(String url){
        // The url argument goes to MethodSet unchanged. Nothing here checks that it names a file
        // on the device.
        return MethodSet.delFileFromUrl(url);
    }

    /*  删除所有设备上的文件 */

    public static String delAllDeviceFile(){
        return MethodSet.delAllDeviceFile();
    }

    /*  获取wifi SSID */

    public static Map qrySSID(){
        return MethodSet.qrySSID();
    }

    /*  设置wifi SSID */

    public static String netSetSSID(String ssid){
        return MethodSet.netSetSSID(ssid);
    }
    public static String netSetPassword(String pwd){
        return MethodSet.netSetPassword(pwd);
    }

    /*  设置motion detection */
    public static String setMovieMotionDet(boolean isEnable){
        return MethodSet.setMovieMotionDet(isEnable);
    }
    public static String setMovieAudio(boolean isEnable){
        return MethodSet.setMovieAudio(isEnable);
    }
    /*  设置日期印花 */
    public static String setMovieDTOSD(boolean isEnable){
        return MethodSet.setMovieDTOSD(isEnable);
    }
    /**
     * 宽动态
     *
     */
    public static String setMovieWDR(boolean isEnable) {
        return MethodSet.setMovieWDR(isEnable);
    }

    /**
     * Takes the time as a string, like setMovieCyclicRec and the other setters below, and does no
     * parsing or range check here.
     */
    public static String setPowerOffTime(String times) { return MethodSet.setPowerOffTime(times); }

    public static String setMovieCyclicRec(String times){
        return MethodSet.setMovieCyclicRec(times);
    }

    public static String setMovieRecordSize(String times){
        return MethodSet.setMovieRecordSize(times);
    }

    public static String setPhotoSize(String size){
        return MethodSet.setPhotoSize(size);
    }

    public static String setMovieGSensorSens(String size){
        return MethodSet.setMovieGSensorSens(size);
    }
    public static String setTVFormat(String size){
        return MethodSet.setTVFormat(size);
    }
    public static String devSysReset(){
        return MethodSet.devSysReset();
    }
    public static String devFormatStorage(String size){
        return MethodSet.devFormatStorage(size);
    }

    public static String setMovieRecOnConnect(boolean isEnable){
        return MethodSet.setMovieRecOnConnect(isEnable);
    }

    /*  查询硬盘空间 */

    public static String qryDiskSpace(){
        return MethodSet.qryDiskSpace();
    }

    /*  查询设备固件版本 */
    public static String qryFWVersion(){
        return MethodSet.qryFWVersion();
    }

    /*  查询SD卡状态 */
    public static String qryCardStatus(){
        return MethodSet.qryCardStatus();
    }



    /*  设置日期 */

    public static String setMovieDate(String year,String month,String day){
        // Year, month and day are separate strings forwarded as given. No calendar check is made
        // here, so a value such as day "31" in a short month reaches MethodSet unchanged.
        return MethodSet.setMovieDate(year,month,day);
    }

    /* 设置时间 */

    public static String setMovieTime(String hour,String minute,String second){
        // Hour, minute and second are passed the same way as the date parts, each as its own
        // string.
        return MethodSet.setMovieTime(hour,minute,second);
    }
    /*  设置语言 */

    public static String setDeviceLanguage(String lang){
        return MethodSet.setDeviceLanguage(lang);
    }

    /* 查询录像时间 */

    public static String qryRecTime(){
        return MethodSet.qryRecTime();
    }

    /* getFileInfoFromUrl
    *
    * */

    public static String getFileInfoFromUrl(String url){
        return MethodSet.getFileInfoFromUrl(url);
    }

    /*  netReConnect
    *
    * */

    public static void netReConnect(){
        // The only command wrapper here that returns nothing; any outcome stays inside MethodSet.
        MethodSet.netReConnect();
    }

    /*  netRemoveLast
    *
    * */
    public static String netRemoveLast(){
        return MethodSet.netRemoveLast();
    }

    public static String customFunctionForCommand(String cmd){
        // Goes to Util.parseCommandForFiveTimes rather than MethodSet, passing the raw command
        // string through.
        return Util.parseCommandForFiveTimes(cmd);
    }

    public static TreeMap qryMenuItemList(){
        TreeMap treeMap = MethodSet.qryMenuItemList();
        // The size is logged only when MethodSet returns a map. A null result goes back to the
        // caller as it is.
        if(treeMap != null){
            Log.e("ddlog","qryMenuItemList: "+treeMap.size());
        }
        return treeMap;
    }

    public static String devHeartBeat(){
        // Returns a fixed non-null string without contacting the device. That is what lets
        // MoviePlayTask and PhotoPlayTask go on to createPlayer.
        return "success";
    }

    public static String devSaveAllSettings(){
        return MethodSet.devSaveAllSettings();
    }

    public static String devQryFWUploadURL(){
        return MethodSet.devQryFWUploadURL();
    }

    public static String devExeFWUpdate(){
        return MethodSet.devExeFWUpdate();
    }

    public static String qryDeviceCapForTVOut(){
        return MethodSet.qryDeviceCapForTVOut();
    }

    public static Bitmap getScreenImageFromURL(String url){
        return MethodSet.getScreenImageFromURL(url);
    }
    public static Bitmap getThumbnailImageFromURL(String url){
        return MethodSet.getThumbnailImageFromURL(url);
    }
    public static String getVersion(){
        // The version comes from Util.getSdkVersion, not from the sdk_version field above.
        return Util.getSdkVersion();
    }

    public static void setAndroidWindowChroma(String mode){

    }

    public static String set_station_mode(boolean isEnable){
        // The flag is forwarded unchanged; the device's reply string comes back to the caller as
        // MethodSet returns it.
        return MethodSet.set_station_mode(isEnable);
    }

    public static String send_hotspot_ssid_pwd(String ssid, String password){
        // Both strings are forwarded together in one call, so the device gets the SSID and
        // password as a pair.
        return MethodSet.send_hotspot_ssid_pwd(ssid,password);
    }

    public static Map get_liveView_FMT(){
        return MethodSet.get_liveView_FMT();
    }

    public static void setVideoBlockLevel(int level){
        // Forwards the level to MethodSet and returns nothing, so the caller gets no confirmation
        // here.
        MethodSet.setVideoBlockLevel(level);
    }

    public static void setWificmdTimeout(int timeout){
        // Goes to Util, not MethodSet, like customFunctionForCommand.
        Util.setWificmdTimeout(timeout);
    }

    public static String qryMode(){
        return MethodSet.qryMode();
    }

    public static String qryStatus(){
        return MethodSet.qryStatus();
    }

    public static void setHBCallback(SocketHBModel mSocketModel){
        // The callback object is handed to MethodSet as given.
        MethodSet.setHBCallback(mSocketModel);
    }

    public static void closeNotifySocket(){
        // Drives the same notify socket that removeWifiEventListener closes.
        MethodSet.closeNotifySocket();
    }

    public static void initNotifySocket(){
        // Unlike resetWifiEventListener, this does not re-register eventHandler before opening the
        // socket.
        MethodSet.initNotifySocket();
    }

    public static void sendSockectHB(){
        MethodSet.sendSockectHB();
    }

    public static String devAPPSessionOpen(){
        return MethodSet.devAPPSessionOpen();
    }

    public static Map<String, String> sendSocket(){
        // Unlike the other map-returning wrappers, which use a raw Map, this one returns a typed
        // Map of String to String.
        return MethodSet.sendSocket();
    }

}
