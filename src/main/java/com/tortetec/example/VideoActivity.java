/*
 * Drives a live camera screen for a remote device: on each resume it connects, queries the
 * device's status, starts a video stream into a SurfaceView, and lets the user record, take
 * pictures, switch between movie and photo mode, zoom, set EV, cycle a PIP setting and pick an IR
 * light level. Device commands run on a fixed thread pool and send their UI changes back through
 * runOnUiThread. Device events arrive as string messages on eventHandler, which is gated by the
 * static isHandlerWorking flag: onCreate and onResumeTask set it, and onPause and onDestroy clear
 * it. checkDeviceStatus is the shared refresh step; it fills the resolution, battery, recording
 * and counter fields and decides whether the PIP and IR controls show. Fields such as mode,
 * isRecording, devicemode and card_detect are read and written from both the UI thread and pool
 * threads.
 */
package com.tortetec.example;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.miotone.example.R;
import com.tortetec.logan.custom1.IrSetListener;
import com.tortetec.logan.custom1.RequestManager;
import com.tortetec.util.ClientScanResult;
import com.tortetec.util.FinishScanListener;
import com.tortetec.util.ParseResult;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;
import com.tortetec.util.WifiAPUtil;
import com.sz.miotone.MethodSet;
import com.sz.miotone.MiotoneModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.videolan.libvlc.VideoInterface;

/**
 * Implements VideoInterface so the player started by MiotoneModel can call setSize back on this
 * screen.
 */
public class VideoActivity extends BaseActivity implements VideoInterface {
    public static final String TAG = "VideoActivity";
    /**
     * Set once per device model by getPhoneModelAndManufacturer and passed to
     * MiotoneModel.setAndroidWindowChroma before every playback start. Being static, it is shared
     * by every instance of the screen.
     */
    private static String Chroma;
    ExecutorService service;
    /**
     * Gate for eventHandler; messages that arrive while it is false are dropped. It is static, so
     * onPause or onDestroy on any instance clears it for all instances.
     */
    private static boolean isHandlerWorking = false;
    private boolean isHeartbeat = false;
    private int mode = MiotoneModel.MODE_MOVIE;//0:拍照;1:录像
    /**
     * Local copy of the device's recording state. checkDeviceStatus sets it from status key
     * "2016", and the record button and the "1"/"2" events set it after recordStart or recordStop
     * returns a non-null reply. The EV, menu, album, PIP and snapshot controls check it before
     * acting.
     */
    private boolean isRecording = false;
    private SurfaceView mSurface;
    private SurfaceHolder holder;
    private int music;
    private SoundPool sp;    //声音池
    private LinearLayout movie_leftPanel, movie_rightPanel, layoutZoom, layoutVideoRecoding, layoutEV, layoutIr;
    private RelativeLayout layout_blank;
    private RelativeLayout movie_topPanel;
    private Button button_return, button_album, button_record,
            button_pic_on_record, button_menu, button_MovieEV,
            button_changeMode, button_pip, button_capture;
    private TextView resTextView, zoomTextView;
    private SeekBar seekBar_MovieEV;
    private ImageView image_record, imageView_battery;
    /**
     * hidePanel only records a toggle; every path that flips it still shows the panels. hideEV is
     * true while the EV seek bar is closed, and button_MovieEV flips it.
     */
    private boolean hidePanel = true;
    private boolean hideEV = true;
    /**
     * pausedialog is the loading dialog owned by setLoading. psDialog is replaced by each error
     * dialog and reused by setProcessing.
     */
    private ProgressDialog pausedialog, psDialog;
    /**
     * Parallel lists from qryDeviceRecSizeList. A value's position in the index list picks the
     * label at the same position in the info list.
     */
    private ArrayList<String> movie_res_indexList;
    private ArrayList<String> movie_res_infoList;
    /**
     * Last status map from qryDeviceStatus, keyed by string codes. The UI runnable in
     * checkDeviceStatus reads it again later for key "2016".
     */
    private Map deviceStatusMap;
    /**
     * PIP setting in the range 0 to 3, read from the device in onCreate and cycled by button_pip.
     * It becomes 10 when a reply matches none of the four values; the next press then gives (10 +
     * 1) % 4 = 3.
     */
    private int isPIP = 0;
    /**
     * Set to 1 when the live view link contains "http" and to 2 when it contains "rtsp"; otherwise
     * it keeps its last value, starting at 0. Only 1 shows pipLayout and lets button_pip act.
     */
    private int devicemode = 0;
    /**
     * isProcessing and isLoading stop a second dialog from being opened while one is already
     * showing.
     */
    private boolean isProcessing = false;
    private boolean isLoading = false;
    /**
     * Written only when checkDeviceStatus reaches its end. Until then it is empty, so the record,
     * snapshot and album buttons show the no-card toast; only "1" lets them act.
     */
    private String card_detect = "";
    AlertDialog.Builder dialog = null;
    DisplayMetrics dm = new DisplayMetrics();
    /**
     * Device counters from qryMaxRecSec and qryMaxPhotoNum. A successful takePhoto also replaces
     * free_capture_num with its FREEPICNUM value.
     */
    private String max_rec_time;
    private String free_capture_num;
    private LinearLayout pipLayout;
    private SocketHBModel mSocketHBModel;

    /**
     * Handed to every playback start. Its handleMessage ignores all messages.
     */
    private Handler videoHandler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Receives string events in msg.obj. The same handler is registered through
     * MiotoneModel.setWifiEventListener and given to SocketHBModel, so both post here. Checks run
     * in a fixed order: "&" key/value commands, then "qwer" text, then SocketHBModel on/off, then
     * exact codes. Each earlier match returns before the later checks run.
     */
    private Handler eventHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!isHandlerWorking) {
                return;
            }
            // msg.obj must be non-null, because every message is read as text here.
            String result = msg.obj.toString();
            if (Util.isContainExactWord(result, "&")) {
                /* key 1 = MODE
                 * key 2 = EV
                 * key 3 = MENU
                 */
                String info[] = result.split("&");
                // info[0] selects the action, and only key "2" reads info[1] as the EV value. Keys
                // "5" and "6" press the record and snapshot buttons through callOnClick, so they
                // pass the same card, mode and recording checks as a tap. Any other key does
                // nothing.
                switch (info[0]) {
                    case "1"://模式切换
                        button_changeMode.callOnClick();
                        break;
                    case "2"://ev语音
                        setEV(info[1]);
                        break;
                    case "3"://menu语音
                        button_menu.callOnClick();
                        break;
                    case "5":
                        button_record.callOnClick();
                        break;
                    case "6":
                        button_pic_on_record.callOnClick();
                        break;
                }
                return;
            }
            // Shows the raw message text to the user.
            if (Util.isContainExactWord(result, "qwer"))
            {
                Toast.makeText(VideoActivity.this, result, Toast.LENGTH_SHORT).show();
                return;
            }
            // Heartbeat state from SocketHBModel: "on" opens the loading dialog and "off" closes
            // it. The "on" check runs first, so a message that contains both words opens the
            // dialog.
            if (Util.isContainExactWord(result, "SocketHBModel")) {
                if (Util.isContainExactWord(result, "on")) {
                    setLoading(true);
                } else if (Util.isContainExactWord(result, "off"))
                    setLoading(false);
                return;
            }

            // Shows a toast, then a non-cancelable dialog whose OK button closes this screen.
            if (result.equals("6")) {
                Toast.makeText(VideoActivity.this, "Device Power Off!!!", Toast.LENGTH_SHORT).show();
                psDialog = new ProgressDialog(VideoActivity.this);
                psDialog.setMessage("Device Power Off!!! close APP");
                psDialog.setCancelable(false);
                psDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        finish();
                    }
                });
                psDialog.show();
            } else if (result.equals("1")) {
                // Opens the loading dialog and calls recordStart on the pool. A null reply only
                // closes the dialog and leaves isRecording unchanged. Otherwise the UI switches to
                // recording, and after a 100 ms pause the dialog closes and the live view
                // restarts.
                setLoading(true);
                service.execute(new Runnable() {    //录像开始
                    @Override
                    public void run() {
                        String ack = MiotoneModel.recordStart();
                        if (null == ack) {
                            setLoading(false);
                            return;
                        }
                        isRecording = true;
                        setRecordUI();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        setLoading(false);
                        MiotoneModel.setAndroidWindowChroma(Chroma);
                        MiotoneModel.videoPlayForLiveView(VideoActivity.this, VideoActivity.this, videoHandler, holder, mSurface);
                    }
                });
            } else if (result.equals("2")) {    //录像结束
                // Mirror of the "1" case using recordStop. A null reply leaves the recording UI as
                // it was; otherwise the UI switches back to idle and the live view restarts after
                // 100 ms.
                setLoading(true);
                service.execute(new Runnable() {
                    @Override
                    public void run() {
                        String ack = MiotoneModel.recordStop();
                        if (null == ack) {
                            setLoading(false);
                            return;
                        }
                        isRecording = false;
                        setRecordUI();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        setLoading(false);
                        MiotoneModel.setAndroidWindowChroma(Chroma);
                        MiotoneModel.videoPlayForLiveView(VideoActivity.this, VideoActivity.this, videoHandler, holder, mSurface);
                    }
                });
            } else if (result.equals("-9") || result.equals("7")) {
                // ignored
            } else if (result.equals("-1002")) {
                // Same close-the-app dialog pattern as code "6", with its own message.
                Toast.makeText(VideoActivity.this, "WIFIAPP_RET_CMD_CONNECT_TIMEOUT", Toast.LENGTH_SHORT).show();
                psDialog = new ProgressDialog(VideoActivity.this);
                psDialog.setMessage("WIFIAPP_RET_CMD_CONNECT_TIMEOUT!!! Close APP");
                psDialog.setCancelable(false);
                psDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        finish();
                    }
                });
                psDialog.show();
            } else if (result.equals("8")) {
                // Fetches the live view links again on the pool. When the map is null or lacks
                // MovieLiveViewLink, the previous Util URLs stay. In both cases the player is
                // restarted on the UI thread.
                service.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map map = MiotoneModel.get_liveView_FMT();
                        if (map != null && map.get("MovieLiveViewLink") != null) {
                            Util.movie_url = map.get("MovieLiveViewLink").toString();
                            Util.photo_url = map.get("PhotoLiveViewLink").toString();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MiotoneModel.setAndroidWindowChroma(Chroma);
                                MiotoneModel.videoPlayForLiveView(VideoActivity.this, VideoActivity.this, videoHandler, holder, mSurface);
                            }
                        });
                    }
                });
            }
        }

    };
    private TextView recordTimeTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // Up to 10 simultaneous streams on the system audio stream. The sound loaded next is the
        // shutter sound played on each snapshot.
        sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music = sp.load(this, R.raw.recording_ring, 1); //拍照声音
        // Every device command runs on this 10-thread pool, so several commands can be in flight
        // at once and finish out of order. It is shut down with the screen.
        service = Executors.newFixedThreadPool(10);
        // Must run before any playback start, because every start passes Chroma.
        getPhoneModelAndManufacturer();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        zoomTextView = (TextView) this.findViewById(R.id.Zoom);
        zoomTextView.setTextSize(22);
        isHandlerWorking = true;
        // mSocketHBModel is created only when heartbeat is enabled. onResumeTask starts it, when
        // there is one, in the AP-disabled path.
        if (MiotoneModel.isHeartbeat)
            mSocketHBModel = new SocketHBModel(eventHandler);
        mWifiAPUtil = new WifiAPUtil(this);
        psDialog = new ProgressDialog(this);
        layout_blank = (RelativeLayout) this.findViewById(R.id.layout_blank);

        // Reads the current PIP setting in the background. A null reply leaves isPIP at 0. Any
        // other reply first sets it to 10, then to the first Value 0 to 3 that the reply contains.
        service.execute(new Runnable() {
            @Override
            public void run() {
                String resSokcet = MiotoneModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3035");
                if (null == resSokcet) {
                    return;
                }
                LogUtils.e(resSokcet);
                isPIP = 10;
                if (resSokcet.contains("<Value>0</Value>")) {
                    isPIP = 0;
                } else if (resSokcet.contains("<Value>1</Value>")) {
                    isPIP = 1;
                } else if (resSokcet.contains("<Value>2</Value>")) {
                    isPIP = 2;
                    LogUtils.e("ispip == 2");
                } else if (resSokcet.contains("<Value>3</Value>")) {
                    isPIP = 3;
                }
            }
        });

        // These bind every view that later callbacks touch. onResume, which Android calls after
        // onCreate, depends on these bindings.
        initMovieLeftPanel();
        initMovieRightPanel();
        initMovieTopPanel();
    }

    /**
     * Distance in pixels between the first two pointers. It is reset on each pointer down or up
     * and after each move that counts.
     */
    float oldDist;
    int pointerCount = 0;
    int zoomSteps = 0;
    /**
     * Created while the activity is constructed on the main thread, so the blink runnable runs on
     * the UI thread and can touch image_record.
     */
    Handler recordBlinkHandler = new Handler();
    boolean isOn = true;
    // blinks the recording indicator once per second while recording
    Runnable recordBlinkRunnable = new Runnable() {
        @Override
        public void run() {
            // Once isRecording turns false, the chain stops at its next tick. setRecordUI then
            // hides the indicator.
            if (isRecording) {
                if (isOn) {
                    image_record.setVisibility(View.GONE);
                    isOn = false;
                } else {
                    image_record.setVisibility(View.VISIBLE);
                    isOn = true;
                }
                recordBlinkHandler.postDelayed(this, 1000);
            } else {
                LogUtils.e("is not recoding");
                recordBlinkHandler.removeCallbacks(this);
            }
        }
    };


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Receives only the touches that no child view consumed. Masking the action drops the
        // pointer index bits, so the pointer down and up cases match for any finger.
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pointerCount = 1;
                break;
            case MotionEvent.ACTION_UP:
                Log.e("logan", "mode = " + mode + "--hidepanel = " + hidePanel);
                pointerCount = 0;
                // hidePanel flips, but both branches call setMovieVisible(View.VISIBLE), so the
                // panels stay shown. The EV bar is always closed and its button icon reset.
                if (hidePanel == true) {
                    hidePanel = false;
                    if (mode == MiotoneModel.MODE_MOVIE)
                        setMovieVisible(View.VISIBLE);
                    else if (mode == MiotoneModel.MODE_PHOTO)
                        setMovieVisible(View.VISIBLE);
                } else {
                    hidePanel = true;
                    setMovieVisible(View.VISIBLE);
                }
                hideEV = true;
                seekBar_MovieEV.setVisibility(View.GONE);
                button_MovieEV.setBackgroundResource(R.drawable.video_ev_off);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Recomputing the distance when a finger leaves or joins makes the next move
                // compare against the new pair instead of jumping.
                oldDist = spacing(event);
                pointerCount -= 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                pointerCount += 1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Pinch zoom is handled only while two or more pointers are down. pointerCount is
                // set to 1 on the first down, incremented and decremented per extra pointer, and
                // reset to 0 on the last up.
                if (pointerCount >= 2) {
                    float newDist = spacing(event);
                    // A change counts only when it exceeds 1 px, and a command is sent only while
                    // the fingers are more than 250 px apart. Example: oldDist 300 and newDist 305
                    // send one zoom-in and move oldDist to 305, while newDist 300.5 changes
                    // nothing. oldDist is updated even below 250 px, so those moves are used up
                    // without sending a command.
                    if (newDist > oldDist + 1) {
                        if (newDist > 250) {
                            LogUtils.e(String.valueOf(newDist));
                            service.execute(new Runnable() {
                                @Override
                                public void run() {
                                    MiotoneModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=2031&par=1");
                                    // zoomSteps is updated on pool threads without
                                    // synchronization. It only counts zoom-in steps minus
                                    // zoom-out steps and is floored at 0.
                                    zoomSteps++;
                                }
                            });
                        }
                        oldDist = newDist;
                    }
                    // After a zoom-in, oldDist equals newDist, so this check cannot also fire on
                    // the same move event.
                    if (newDist < oldDist - 1) {
                        LogUtils.e(String.valueOf(newDist));
                        if (newDist > 250) {
                            service.execute(new Runnable() {
                                @Override
                                public void run() {
                                    MiotoneModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=2031&par=0");
                                    if (zoomSteps <= 0) {
                                        zoomSteps = 0;
                                    } else {
                                        zoomSteps--;
                                    }
                                }
                            });
                        }
                        oldDist = newDist;
                    }
                }
        }
        // The event still goes to the default handling after the zoom and panel logic.
        return super.onTouchEvent(event);
    }

    /**
     * Euclidean distance between pointer 0 and pointer 1. Example: points (0,0) and (300,400) give
     * 500. The event must carry at least two pointers.
     */
    private float spacing(MotionEvent event) {
        //两点间距的实现
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x + y * y));
    }

    /**
     * Only forwards to the default handling; no layout is rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Connects to the device in one of two ways, depending on the phone's hotspot state, then runs
     * the shared status refresh, mode change and playback start. If the state is neither disabled
     * nor enabled, neither branch runs. The panel reset at the end runs at once, before any
     * background work finishes.
     */
    private void onResumeTask() {
        isHandlerWorking = true;
        seekBar_MovieEV.setVisibility(View.GONE);
        // With the hotspot off, the device is contacted directly. Only this path starts the
        // heartbeat, and only when mSocketHBModel exists.
        if (mWifiAPUtil.getWifiApState().equals(WifiAPUtil.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED)) {
            MiotoneModel.setWifiEventListener(eventHandler);
            service.execute(new Runnable() {
                @Override
                public void run() {
                    // The new instance is discarded; only the work done by its constructor
                    // matters.
                    new ProfileItem();   //视频的一些模式
                    mSurface = (SurfaceView) findViewById(R.id.surface);
                    holder = mSurface.getHolder();
                    mode = MiotoneModel.MODE_MOVIE;
                    // If any status query fails, the steps stop here, so no heartbeat, mode change
                    // or playback starts.
                    if (!checkDeviceStatus())
                        return;
                    if (mSocketHBModel != null)
                        mSocketHBModel.startSocketHB();
                    // This is MiotoneModel.changeMode, not this class's changeMode. A null reply
                    // ends the steps without starting playback.
                    String resSokcet = MiotoneModel.changeMode(mode); //视频模式
                    if (null == resSokcet) {
                        Log.e(TAG, "mode_change fail");
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MiotoneModel.setAndroidWindowChroma(Chroma);
                            MiotoneModel.videoPlayForLiveView(VideoActivity.this, VideoActivity.this, videoHandler, holder, mSurface);
                        }
                    });
                }
            });
        } else if (mWifiAPUtil.getWifiApState().equals(WifiAPUtil.WIFI_AP_STATE.WIFI_AP_STATE_ENABLED)) {
            // With the hotspot on, the device is found by the MAC address saved under "device_mac"
            // in the "device_info" preferences.
            SharedPreferences share = getSharedPreferences("device_info", MODE_PRIVATE);
            String device_bssid = share.getString("device_mac", null);    //获得上次连接的设备
            // No saved device means nothing to look for. The user can only close the screen.
            if (device_bssid == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        psDialog = new ProgressDialog(VideoActivity.this);
                        psDialog.setMessage("Device Not Find!!! Close APP");
                        psDialog.setCancelable(false);
                        psDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                finish();
                            }
                        });
                        psDialog.show();
                    }
                });
            } else {
                // The lookup result arrives in onDeviceConnect. onFinishScan is left empty.
                mWifiAPUtil.checkDeviceConnect(device_bssid, true, new FinishScanListener() {
                    @Override
                    public void onFinishScan(ArrayList<ClientScanResult> clients) {

                    }

                    @Override
                    public void onDeviceConnect(String device_ip) {
                        // The IP is stored before the null check, so a failed lookup stores null.
                        Util.setDeciceIP(device_ip);
                        if (device_ip == null) {
                            Log.e(TAG, "device_ip == null");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    psDialog = new ProgressDialog(VideoActivity.this);
                                    psDialog.setMessage("Device Not Find!!! Close APP");
                                    psDialog.setCancelable(false);
                                    psDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                            finish();
                                        }
                                    });
                                    psDialog.show();
                                }
                            });
                        } else {
                            Util.setDeciceIP(device_ip);
                            MiotoneModel.setWifiEventListener(eventHandler);
                            mSurface = (SurfaceView) findViewById(R.id.surface);
                            holder = mSurface.getHolder();
                            mode = MiotoneModel.MODE_MOVIE;
                            service.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Same sequence as the hotspot-off path, but without starting
                                    // the heartbeat.
                                    new ProfileItem();   //视频的一些模式
                                    if (!checkDeviceStatus())
                                        return;
                                    String resSokcet = MiotoneModel.changeMode(mode); //视频模式
                                    if (null == resSokcet) {
                                        Log.e(TAG, "mode_change fail");
                                        return;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MiotoneModel.setAndroidWindowChroma(Chroma);
                                            MiotoneModel.videoPlayForLiveView(VideoActivity.this, VideoActivity.this, videoHandler, holder, mSurface);
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }
        }
        // Runs right after the branches above schedule their work, so the panels show while the
        // device is still being contacted.
        setMovieVisible(View.VISIBLE);
        hidePanel = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeTask();
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.e("onPause", "videoActivity onPause");
        // Clears the gate first so events that arrive during shutdown are dropped, then stops the
        // listener and the player. onResumeTask registers and starts them again.
        isHandlerWorking = false;
        MiotoneModel.stopWifiEventListener();
        MiotoneModel.videoStop();
        setMovieVisible(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isHandlerWorking = false;
        // Removing the blink callbacks stops the runnable from touching views after destroy.
        // shutdown lets queued tasks finish, but any later execute on this pool is rejected.
        MiotoneModel.releaseNVTKitModel();
        recordBlinkHandler.removeCallbacks(recordBlinkRunnable);
        sp.release();
        service.shutdown();
        Log.e("OnDestroy", "videoActivity OnDestroy");
    }

    /**
     * Player callback: the reported width and height are ignored, and the surface always fills its
     * parent with zero margins.
     */
    @Override
    public void setSize(int mWidth, int mHeight) {
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLayoutParams.setMargins(0, 0, 0, 0);
        mSurface.setLayoutParams(mLayoutParams);
        mSurface.invalidate();
    }


    /**
     * Applies one visibility to the left, zoom, right and top panels. Any value other than VISIBLE
     * also closes the IR list. While recording, the left panel and zoom stay visible and the IR
     * list is closed, whatever value is passed.
     */
    private void setMovieVisible(int visibility) {
        movie_leftPanel.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            hideIrItem();
        }
        layoutZoom.setVisibility(visibility);
        if (isRecording) {
            movie_leftPanel.setVisibility(View.VISIBLE);
            layoutZoom.setVisibility(View.VISIBLE);
            hideIrItem();
        }
        movie_rightPanel.setVisibility(visibility);
        movie_topPanel.setVisibility(visibility);
    }

    /**
     * Blocking status refresh, called from pool threads by every caller in this class. It queries
     * the live view links, battery, recording sizes, status map, counters and card state in that
     * order and returns false at the first null or empty answer, leaving the later fields as they
     * were. Each UI change is posted with runOnUiThread.
     */
    private boolean checkDeviceStatus() {
        isHeartbeat = true;
        if (isHeartbeat) {
            /*****wifi显示判断******/
            Map map = MiotoneModel.get_liveView_FMT();
            // When the map is null or lacks MovieLiveViewLink, the Util URLs from an earlier call
            // are used for the check below.
            if (map != null && map.get("MovieLiveViewLink") != null) {
                Util.movie_url = map.get("MovieLiveViewLink").toString();
                Util.photo_url = map.get("PhotoLiveViewLink").toString();
            }
            // Both checks run, so a link containing both "http" and "rtsp" ends with devicemode 2.
            // A link containing neither keeps the previous devicemode.
            if (Util.movie_url.contains("http"))
                devicemode = 1;
            if (Util.movie_url.contains("rtsp"))
                devicemode = 2;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (devicemode == 1) {
                        Log.e("logan", "显示pip");
                        pipLayout.setVisibility(View.VISIBLE);
                    } else {
                        pipLayout.setVisibility(View.GONE);
                        Log.e("logan", "隐藏pip");
                    }
                }
            });
            // A null battery reply fails the refresh before sizes, status and counters are read.
            final String ack_battery = MiotoneModel.qryBatteryStatus();
            if (ack_battery == null) {
                Log.e(TAG, "battery no response");
                return false;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Codes "0" to "5" each select an icon; any other code leaves the current icon
                    // in place.
                    switch (ack_battery) {
                        case "0":
                            imageView_battery.setBackgroundResource(R.drawable.battery_full);
                            break;
                        case "1":
                            imageView_battery.setBackgroundResource(R.drawable.battery_75);
                            break;
                        case "2":
                            imageView_battery.setBackgroundResource(R.drawable.battery_half);
                            break;
                        case "3":
                            imageView_battery.setBackgroundResource(R.drawable.battery_zero);
                            break;
                        case "4":
                            imageView_battery.setBackgroundResource(R.drawable.battery_25);
                            break;
                        case "5":
                            imageView_battery.setBackgroundResource(R.drawable.battery_charging);
                            break;
                        default:
                            break;
                    }
                }
            });
            // The refresh needs a non-empty index list. Without one, the status map is never
            // queried.
            ParseResult parseResult = MiotoneModel.qryDeviceRecSizeList();
            if (null == parseResult)
                return false;
            LogUtils.e(parseResult.toString());
            movie_res_indexList = parseResult.getRecIndexList();
            movie_res_infoList = parseResult.getRecInfoList();
            if (movie_res_indexList == null || movie_res_indexList.isEmpty()) {
                Log.e(TAG, "query_movie_size fail");
                return false;
            }
            // Null means no status; the function returns before any view changes that depend on
            // the map.
            deviceStatusMap = MiotoneModel.qryDeviceStatus();
            if (deviceStatusMap == null) {
                /*设备未连接提醒*/
                return false;
            }
            LogUtils.e(deviceStatusMap.toString());
            Iterator iter = deviceStatusMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                final String key = (String) entry.getKey();
                final String val = (String) entry.getValue();
                // Only the presence of this key matters here; it reveals the IR control. Its value
                // is read later by getData.
                if (key.equals("8103"))
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layoutIr.setVisibility(View.VISIBLE);
                        }
                    });
                }
                // The value is matched against the index list, and the label at the same position
                // is shown. Example: index list ["0","1","2"] and value "1" show info entry 1. No
                // match leaves the text unchanged.
                if (key.equals("2002") && mode == MiotoneModel.MODE_MOVIE) {
                    for (int i = 0; i < movie_res_indexList.size(); i++) {
                        if (val.equals(movie_res_indexList.get(i))) {
                            int index = i;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resTextView.setText(movie_res_infoList.get(index));
                                }
                            });
                            break;
                        }
                    }

                }/*MOVIE EV*/
                // Progress is 12 minus the device value, so value 4 shows progress 8.
                // onStopTrackingTouch applies the inverse, so progress 10 sends "2".
                if (key.equals("2005")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layoutEV.setVisibility(View.VISIBLE);
                            seekBar_MovieEV.setProgress(12 - Integer.valueOf(val));
                        }
                    });
                }
                // In photo mode, the value is used directly as an index into list_capturesize, and
                // only when it is within the list. Example: with 4 sizes, values 0 to 3 update the
                // text and 4 does not.
                if (key.equals("1002") && mode == MiotoneModel.MODE_PHOTO) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (String s : ProfileItem.list_capturesize) {
                                Log.d("ddlog", "run: " + s);
                            }
                            Log.d("ddlog", "key:" + key);
                            Log.d("ddlog", "val:" + val);
                            if (Integer.valueOf(val) <= ProfileItem.list_capturesize.size() - 1) {
                                resTextView.setText(ProfileItem.list_capturesize.get(Integer.valueOf(val)));
                            }
                        }
                    });
                }

            }
            // Either counter being null fails the refresh, and the recording UI below is not
            // applied.
            max_rec_time = MiotoneModel.qryMaxRecSec();
            if (null == max_rec_time)
                return false;
            free_capture_num = MiotoneModel.qryMaxPhotoNum();
            if (null == free_capture_num)
                return false;
            // Runs on the UI thread after all queries have succeeded. It binds image_record before
            // setRecordUI uses it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    image_record = (ImageView) findViewById(R.id.image_onRecord);
                    // The device reports recording as "1" under key "2016"; any other value means
                    // idle.
                    if (deviceStatusMap.get("2016").equals("1")) {
                        isRecording = true;
                    } else {
                        isRecording = false;
                    }
                    setRecordUI();
                    if (mode == MiotoneModel.MODE_PHOTO) {
                        recordTimeTextView.setText(free_capture_num);
                    } else if (mode == MiotoneModel.MODE_MOVIE) {
                        // Seconds formatted as hh:mm:ss. Example: 3725 gives 01:02:05.
                        int max_time = Integer.valueOf(max_rec_time);
                        recordTimeTextView.setText(String.format("%02d", max_time / 3600) +
                                ":" + String.format("%02d", (max_time / 60) % 60) + ":" +
                                String.format("%02d", max_time % 60));
                    }
                }
            });
        }
        // Card state is refreshed last, so it changes only after every earlier query has
        // succeeded.
        card_detect = MiotoneModel.qryCardStatus();
        return true;
    }

    /**
     * Binds the zoom, IR, mode, EV, menu and PIP controls. Zoom goes through RequestManager rather
     * than the pool.
     */
    private void initMovieLeftPanel() {
        /*pip模式修改，用于显示，隐藏pip*/
        pipLayout = (LinearLayout) findViewById(R.id.layout_right04);

        layoutZoom = (LinearLayout) findViewById(R.id.layout_zoom);
        findViewById(R.id.btn_zoom_big).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestManager.getInstance().zoomToBig();
            }
        });
        findViewById(R.id.btn_zoom_small).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestManager.getInstance().zoomToSmall();
            }
        });

        // One toggle shared by the IR layout and its button; isIrShow decides whether to open or
        // close the list.
        View.OnClickListener clickIr = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isIrShow) {
                    hideIrItem();
                } else {
                    showIrItem();
                }
            }
        };

        layoutIr = (LinearLayout) findViewById(R.id.layout_right05);
        // Hidden until checkDeviceStatus finds status key "8103".
        layoutIr.setVisibility(View.GONE);
        layoutIr.setOnClickListener(clickIr);

        findViewById(R.id.button_ir).setOnClickListener(clickIr);

        movie_leftPanel = (LinearLayout) findViewById(R.id.layout_left);
        movie_leftPanel.setVisibility(View.VISIBLE);
        layoutZoom.setVisibility(View.VISIBLE);
        button_changeMode = (Button) findViewById(R.id.button_mode_switch);
        // Switches to the other mode. changeMode does the device command and the layout swap.
        button_changeMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mode == MiotoneModel.MODE_MOVIE)
                    changeMode(MiotoneModel.MODE_PHOTO);
                else
                    changeMode(MiotoneModel.MODE_MOVIE);
            }
        });
        /*MOVIE EV*/
        layoutEV = (LinearLayout) findViewById(R.id.layout_left12);
        layoutEV.setVisibility(View.GONE);
        button_MovieEV = (Button) findViewById(R.id.button_MovieEV);
        // Refused while recording. Otherwise it toggles the seek bar and the button icon together
        // with hideEV.
        button_MovieEV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isRecording) {
                    Toast.makeText(VideoActivity.this, "设备录制中!! 请关闭录影再进行操作!!", Toast.LENGTH_SHORT).show();
                } else {
                    if (hideEV) {
                        hideEV = false;
                        seekBar_MovieEV.setVisibility(View.VISIBLE);
                        button_MovieEV.setBackgroundResource(R.drawable.video_ev_on);
                    } else {
                        hideEV = true;
                        seekBar_MovieEV.setVisibility(View.GONE);
                        button_MovieEV.setBackgroundResource(R.drawable.video_ev_off);
                    }
                }
            }
        });
        seekBar_MovieEV = (SeekBar) findViewById(R.id.seekBar_MovieEV);
        seekBar_MovieEV.setVisibility(View.GONE);
        button_MovieEV.setBackgroundResource(R.drawable.ev_off);
        // Only releasing the thumb sends a value, and nothing is sent while recording.
        // Intermediate progress changes are ignored.
        seekBar_MovieEV.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!isRecording) {
                    service.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Progress is read on the pool thread when the task runs, then
                            // inverted back to the device scale of 12 minus progress.
                            MiotoneModel.setMovieEV(String.valueOf(12 - seekBar_MovieEV.getProgress()));
                        }
                    });
                } else {
                    Toast.makeText(VideoActivity.this, "Recoding!!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
            }
        });

        /*****Menu*****/
        button_menu = (Button) findViewById(R.id.button_menu);
        // Settings open only when not recording.
        button_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!isRecording) {
                    Intent i = new Intent();
                    i.setClass(VideoActivity.this, SettingActivity.class);
                    startActivity(i);
                } else {
                    Toast.makeText(VideoActivity.this, "Recoding!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        /*Picture in Picture  */

        button_pip = (Button) findViewById(R.id.button_pip);
        // Ignored unless devicemode is 1. On the pool, isPIP advances modulo 4 (3 becomes 0) and
        // the new value is sent as par. The recording check happens on the pool thread, and while
        // recording isPIP does not change.
        button_pip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LogUtils.e(String.valueOf(devicemode));
                if (devicemode != 1) {
                    return;
                }
                service.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!isRecording) {
                            isPIP = isPIP + 1;
                            isPIP = isPIP % 4;
                            LogUtils.e(String.valueOf(isPIP));
                            if (isPIP == 0) {
                                MiotoneModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3028&par=0");
                            } else if (isPIP == 1) {
                                MiotoneModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3028&par=1");
                            } else if (isPIP == 2) {
                                MiotoneModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3028&par=2");
                            } else if (isPIP == 3) {
                                MiotoneModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3028&par=3");
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Binds return, album, record and snapshot. All three device actions first require card_detect
     * to be "1".
     */
    private void initMovieRightPanel() {
        /****小屏幕下录影***/
        layoutVideoRecoding = (LinearLayout) findViewById(R.id.layout_right012);
        movie_rightPanel = (LinearLayout) findViewById(R.id.layout_right);
        movie_rightPanel.setVisibility(View.VISIBLE);

        button_return = (Button) findViewById(R.id.button_return);
        button_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /*****album*****/
        button_album = (Button) findViewById(R.id.button_album);
        // The album opens only with card "1" and no recording in progress.
        button_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!card_detect.equals("1")) {
                    Toast.makeText(VideoActivity.this, R.string.Lidno_memory_card, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isRecording) {
                    Intent i = new Intent(VideoActivity.this, AlbumActivity.class);
                    startActivity(i);
                } else {
                    Toast.makeText(VideoActivity.this, "Recoding!!", Toast.LENGTH_SHORT).show();
                }
            }

        });
        button_record = (Button) findViewById(R.id.button_record);
        // Acts only in movie mode; in photo mode a press only hides the EV bar. The start/stop
        // choice reads isRecording on the pool thread, when the task runs.
        button_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                seekBar_MovieEV.setVisibility(View.GONE);
                if (!card_detect.equals("1")) {
                    Toast.makeText(VideoActivity.this, R.string.Lidno_memory_card, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mode == MiotoneModel.MODE_MOVIE) {
                    setLoading(true);
                    service.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Start path: a non-null recordStart reply flips the flag and the UI.
                            // A null reply closes the dialog and leaves the live view as it was.
                            if (isRecording == false) {
                                String ackRes = MiotoneModel.recordStart(); //开始录影
                                if (null == ackRes) {
                                    setLoading(false);
                                    return;
                                }
                                isRecording = true;
                                setRecordUI();
                            } else {
                                String ackRes = MiotoneModel.recordStop();  //停止录影
                                if (null == ackRes) {
                                    setLoading(false);
                                    return;
                                }
                                isRecording = false;
                                // After a stop, the full status refresh runs so the counter and
                                // the recording flag come from the device. If it fails,
                                // setRecordUI and the live view restart are skipped.
                                if (!checkDeviceStatus()) {
                                    setLoading(false);
                                    return;
                                }
                                setRecordUI();
                            }
                            // The dialog closes first, then a 100 ms pause comes before the live
                            // view restarts.
                            setLoading(false);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            MiotoneModel.setAndroidWindowChroma(Chroma);
                            MiotoneModel.videoPlayForLiveView(VideoActivity.this, VideoActivity.this, videoHandler, holder, mSurface);
                        }
                    });
                }
            }
        });
        button_pic_on_record = (Button) findViewById(R.id.button_pic_on_record);
        // In movie mode it takes a picture during recording only. In photo mode it takes a still
        // and updates the free photo count.
        button_pic_on_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!card_detect.equals("1")) {
                    Toast.makeText(VideoActivity.this, R.string.Lidno_memory_card, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mode == MiotoneModel.MODE_MOVIE) {
                    // Plays the shutter sound and covers the preview with layout_blank until the
                    // device answers. A non-null reply hides the cover.
                    if (isRecording) {
                        sp.play(music, 1, 1, 0, 0, 1);
                        setLoading(true);
                        layout_blank.setVisibility(View.VISIBLE);
                        service.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (null != MiotoneModel.takePictureOnRecord()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            layout_blank.setVisibility(View.GONE);
                                        }
                                    });
                                    setLoading(false);
                                } else {
                                    setLoading(false);
                                }
                            }
                        });
                    } else {
                        Toast.makeText(VideoActivity.this, R.string.Lidrecording_snapshot, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Photo mode: the cover is removed whatever the reply, on the UI thread.
                    sp.play(music, 1, 1, 0, 0, 1);
                    setLoading(true);
                    layout_blank.setVisibility(View.VISIBLE);
                    service.execute(new Runnable() {
                        @Override
                        public void run() {
                            final Map result = MiotoneModel.takePhoto();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    layout_blank.setVisibility(View.GONE);
                                    // No map when the camera did not answer: the count stays.
                                    if (result == null)
                                        return;
                                    // The count comes from the FREEPICNUM entry of the takePhoto
                                    // result.
                                    free_capture_num = (String) result.get("FREEPICNUM");
                                    recordTimeTextView.setText(free_capture_num);
                                }
                            });
                            // Posted after the UI runnable above, so the dialog closes after the
                            // cover and the count are updated.
                            setLoading(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Binds the resolution text, the counter text and the battery icon, which checkDeviceStatus
     * later fills.
     */
    private void initMovieTopPanel() {
        movie_topPanel = (RelativeLayout) findViewById(R.id.layout_top);
        movie_topPanel.setVisibility(View.VISIBLE);
        resTextView = (TextView) findViewById(R.id.textView_top_resolution);
        recordTimeTextView = (TextView) findViewById(R.id.textView_top_max_record_time);
        imageView_battery = (ImageView) findViewById(R.id.imageView_battery);
    }

    /**
     * Called on the UI thread, so the layout changes below apply at once, while the device command
     * runs on the pool.
     */
    private void changeMode(final int _mode) {
        // mode changes before the command is sent, so it stays at _mode even when the command
        // fails.
        mode = _mode;
        setLoading(true);
        service.execute(new Runnable() {
            @Override
            public void run() {
                // The mode value is sent as par. A null reply closes the dialog and shows a toast
                // without restarting the player.
                String resSokcet = MiotoneModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3001&par=" + _mode);
                if (null == resSokcet) {
                    setLoading(false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VideoActivity.this, "changeMode fail!!!", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                try {
                    // A one-second wait follows before the player for the new mode starts.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (_mode == MiotoneModel.MODE_PHOTO) {
                    MiotoneModel.setAndroidWindowChroma(Chroma);
                    MiotoneModel.videoPlayForPhotoCapture(VideoActivity.this, VideoActivity.this, videoHandler, holder, mSurface);
                } else if (_mode == MiotoneModel.MODE_MOVIE) {
                    MiotoneModel.setAndroidWindowChroma(Chroma);
                    MiotoneModel.videoPlayForLiveView(VideoActivity.this, VideoActivity.this, videoHandler, holder, mSurface);
                }
                setLoading(false);
                // The refresh runs last. Its result only ends the task.
                if (!checkDeviceStatus()) return;
            }
        });
        // Movie mode shows the recording controls and centers the snapshot button. Photo mode
        // hides them and moves the snapshot button to the right.
        if (_mode == MiotoneModel.MODE_MOVIE) {
            button_changeMode.setBackgroundResource(R.drawable.mode_changeto_still);
            layoutVideoRecoding.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.activity_video_takephoto),
                    getResources().getDimensionPixelSize(R.dimen.activity_video_takephoto));
            layoutParams.gravity = Gravity.CENTER;
            button_pic_on_record.setLayoutParams(layoutParams);
        } else {
            layoutVideoRecoding.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.activity_video_takephoto),
                    getResources().getDimensionPixelSize(R.dimen.activity_video_takephoto));
            layoutParams.gravity = Gravity.RIGHT;
            button_pic_on_record.setLayoutParams(layoutParams);
            button_changeMode.setBackgroundResource(R.drawable.mode_changeto_video);
        }
        setMovieVisible(View.VISIBLE);
        hidePanel = false;
        seekBar_MovieEV.setVisibility(View.GONE);
    }

    /**
     * Safe to call from pool threads, because all work is posted to the UI thread. mode and
     * isRecording are read when the runnable runs, not when it is posted.
     */
    private void setRecordUI() {
        Log.e("logan", "setRecordUI()  isrecoding =" + isRecording);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mode == MiotoneModel.MODE_MOVIE) {
                    button_changeMode.setBackgroundResource(R.drawable.mode_changeto_still);
                    layoutVideoRecoding.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            getResources().getDimensionPixelSize(R.dimen.activity_video_takephoto),
                            getResources().getDimensionPixelSize(R.dimen.activity_video_takephoto));
                    layoutParams.gravity = Gravity.CENTER;
                    button_pic_on_record.setLayoutParams(layoutParams);
                    // Idle in movie mode: the indicator is hidden, the snapshot and album icons
                    // are set, and the blink chain is cancelled.
                    if (isRecording == false) {
                        image_record.setVisibility(View.INVISIBLE);
                        button_record.setBackgroundResource(R.drawable.video_record_start);
                        button_pic_on_record.setBackgroundResource(R.drawable.video_rec_shut_disable);
                        button_album.setBackgroundResource(R.drawable.video_file_disable2);
                        setMovieVisible(View.VISIBLE);
                        hidePanel = true;
                        recordBlinkHandler.removeCallbacks(recordBlinkRunnable);
                    } else {
                        image_record.setVisibility(View.VISIBLE);
                        button_record.setBackgroundResource(R.drawable.video_record_stop);
                        button_pic_on_record.setBackgroundResource(R.drawable.video_rec_shut);
                        button_album.setBackgroundResource(R.drawable.video_file2);
                        setMovieVisible(View.VISIBLE);
                        recordTimeTextView.setText("(Recording...)");
                        hidePanel = true;
                        // 增加录像指示灯
                        recordBlinkHandler.removeCallbacks(recordBlinkRunnable);
                        // The removeCallbacks just above keeps a single blink chain even when this
                        // branch runs twice in a row. The first toggle comes one second after
                        // recording starts.
                        recordBlinkHandler.postDelayed(recordBlinkRunnable, 1000);
                    }
                } else {
                    // Photo mode: the record button shows its disabled icon and the snapshot
                    // button moves to the right.
                    layoutVideoRecoding.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            getResources().getDimensionPixelSize(R.dimen.activity_video_takephoto),
                            getResources().getDimensionPixelSize(R.dimen.activity_video_takephoto));
                    layoutParams.gravity = Gravity.RIGHT;
                    button_pic_on_record.setLayoutParams(layoutParams);
                    button_changeMode.setBackgroundResource(R.drawable.mode_changeto_video);
                    image_record.setVisibility(View.INVISIBLE);
                    button_record.setBackgroundResource(R.drawable.video_record_disable);
                    button_pic_on_record.setBackgroundResource(R.drawable.video_rec_shut);
                    setMovieVisible(View.VISIBLE);
                    recordTimeTextView.setText("(Recording...)");
                    hidePanel = true;

                }
            }
        });

    }

    /**
     * Posted to the UI thread, so calls from pool threads apply in the order they were posted.
     */
    private void setLoading(final boolean open) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (open) {
                    // Opening while a dialog is already open does nothing, so at most one loading
                    // dialog exists.
                    if (!isLoading) {
                        pausedialog = ProgressDialog.show(VideoActivity.this,
                                getResources().getString(R.string.LidProcessing),
                                getResources().getString(R.string.LidPleasewait), true);
                        isLoading = true;
                    }
                } else {
                    // Closing always clears the flag and dismisses the dialog last stored in
                    // pausedialog.
                    isLoading = false;
                    pausedialog.dismiss();
                }
            }
        });
    }

    /**
     * Sets clickability on the main controls as one group.
     */
    private void setClickable(boolean clickable) {
        button_record.setClickable(clickable);
        button_pic_on_record.setClickable(clickable);
        button_album.setClickable(clickable);
        button_changeMode.setClickable(clickable);
        button_MovieEV.setClickable(clickable);
        seekBar_MovieEV.setClickable(clickable);
        button_menu.setClickable(clickable);
        button_capture.setClickable(clickable);
    }

    /**
     * Shows one connection-failure dialog at a time on psDialog. Each of its buttons clears the
     * state first, then opens local files or repeats onResumeTask.
     */
    private void setProcessing(final boolean bl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bl) {
                    if (!isProcessing) {
                        isProcessing = true;
                        psDialog.setMessage("Connection Fail!!!");
                        psDialog.setCancelable(false);
                        // "Local File" closes the dialog and opens the local file screen.
                        psDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Local File", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                setProcessing(false);
                                Intent intent = new Intent(VideoActivity.this, LocalFileActivity.class);
                                startActivity(intent);
                            }
                        });
                        // "Try again" closes the dialog and runs the whole resume sequence again.
                        psDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Try again", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                setProcessing(false);
                                onResumeTask();
                            }
                        });
                        psDialog.show();
                    }
                } else {
                    isProcessing = false;
                    psDialog.dismiss();
                }
            }

        });
    }

    /**
     * Sends the value exactly as received on the pool, without the 12-minus mapping used by the
     * seek bar.
     */
    private void setEV(final String value) {
        service.execute(new Runnable() {
            @Override
            public void run() {
                MiotoneModel.setMovieEV(value);  //录像模式下EV设置
            }
        });
    }

    private void initWIFISetting() {
        service.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Created in onCreate. onResumeTask uses it to read the hotspot state and to look up the
     * device by MAC address.
     */
    private WifiAPUtil mWifiAPUtil;

    /**
     * Chooses "RV32" for a fixed set of manufacturer and model pairs and "I420" for every other
     * device.
     */
    private void getPhoneModelAndManufacturer() {
        String phoneModel = Build.MODEL;
        String phoneManufacturer = Build.MANUFACTURER;
        if (phoneManufacturer.equals("HUAWEI") && (phoneModel.equals("PE-TL20") || phoneModel.equals("P7-L00") ||
                phoneModel.equals("P7-L05") || phoneModel.equals("P7-L07") || phoneModel.equals("P7-L09")
                || phoneModel.equals("H60-L01") || phoneModel.equals("H60-L02") || phoneModel.equals("H60-L03")
                || phoneModel.equals("H60-L11") || phoneModel.equals("H60-L12") || phoneModel.equals("H60-L21")
                || phoneModel.equals("PE-TL20") || phoneModel.equals("PE-UL00") || phoneModel.equals("PE-CL00")
                || phoneModel.equals("PE-TL00") || phoneModel.equals("PE-TL10") || phoneModel.equals("PE-TL00M"))) {
            Chroma = "RV32";
        } else {
            Chroma = "I420";
        }
    }

    /**
     * Formats milliseconds as minutes and seconds, each padded to two digits. Minutes are not
     * capped: 65000 gives "01:05" and 6000000 gives "100:00".
     */
    public static String timeParse(long duration) {
        String time = "";
        long minute = duration / 60000;
        long seconds = duration % 60000;
        // The leftover is rounded to the nearest second, so 5400 ms becomes 5; 59600 ms rounds
        // to 60 and carries into the minutes.
        long second = Math.round((float) seconds / 1000);
        if (second == 60) {
            minute++;
            second = 0;
        }
        if (minute < 10) {
            time += "0";
        }
        time += minute + ":";
        if (second < 10) {
            time += "0";
        }
        time += second;
        return time;
    }

    /**
     * Reads the last two characters as seconds and everything before the character ahead of them
     * as minutes. Example: "12:34" gives 754, and "125:07" gives 7507. Input shorter than three
     * characters throws StringIndexOutOfBoundsException.
     */
    private long secondParse(String time) {
        int length = time.length();
        long t1 = Long.parseLong(time.substring(length - 2, length));
        long t2 = Long.parseLong(time.substring(0, length - 3));
        return t2 * 60 + t1;
    }

    // IR light level selection
    private boolean isIrShow = false;

    /**
     * Stays null until the first showIrItem call, and hideIrItem checks for that.
     */
    private RecyclerView recyclerView;
    private IrAdapter adapter;

    /**
     * The first call builds a horizontal list; later calls only make it visible. Every call then
     * fetches the current selection.
     */
    private void showIrItem() {
        if (recyclerView == null) {
            recyclerView = (RecyclerView) findViewById(R.id.rv_ir);

            LinearLayoutManager ms = new LinearLayoutManager(this);
            ms.setOrientation(LinearLayoutManager.HORIZONTAL);

            recyclerView.setLayoutManager(ms);

            adapter = new IrAdapter();
            recyclerView.setAdapter(adapter);

        } else {
            // Only reached after the first build, because hideIrItem hides the list without
            // dropping it.
            recyclerView.setVisibility(View.VISIBLE);
        }

        isIrShow = true;
        getData();
    }

    /**
     * Hides the list if it was built; the flag is cleared in either case.
     */
    private void hideIrItem() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        isIrShow = false;
    }


    /**
     * Runs on a new thread rather than the pool. Any exception, such as a null map or a value that
     * is not a number, leaves the highlight unchanged.
     */
    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Key "8103" holds the selected index. Without that key, nothing changes.
                    final Map<String, String> map = MethodSet.qryDeviceStatus();
                    if (map.containsKey("8103")) {
                        final String red = map.get("8103");
                        // The parsed number is used as a row position in IrAdapter. Example: "2"
                        // highlights the third row.
                        final int redLight = Integer.parseInt(red);
                        Log.w("ddlog", "run: " + redLight);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null) {
                                    adapter.setSelectIndex(redLight);
                                }
                            }
                        });
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Rows come from ProfileItem.list_red_light. One row is highlighted through curIndex.
     */
    private class IrAdapter extends RecyclerView.Adapter<IrAdapter.Holder> {

        /**
         * -1 means no row is highlighted.
         */
        private int curIndex = -1;

        /**
         * Rebinds every row so the old highlight clears and the new one shows.
         */
        public void setSelectIndex(int index) {
            Log.w("ddlog", "setSelectIndex: " + index);
            curIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row view comes from the item layout, attached to the parent only by the
            // RecyclerView.
            View view = LayoutInflater.from(VideoActivity.this).inflate(R.layout.view_item_ir, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            if (position < ProfileItem.list_red_light.size()) {
                holder.tvItem.setText(ProfileItem.list_red_light.get(position));
                // Gray only when curIndex is a valid position equal to this row. Every other row
                // is reset to white, because views are reused.
                if (curIndex != -1 && curIndex < ProfileItem.list_red_light.size() && curIndex >= 0 && curIndex == position) {
                    holder.tvItem.setBackgroundColor(getResources().getColor(R.color.gray));
                } else {
                    holder.tvItem.setBackgroundColor(getResources().getColor(R.color.white));
                }

                // Hides the divider after the last row and shows it on the others, since a view
                // may have been the last row before.
                if (position == ProfileItem.list_red_light.size() - 1) {
                    holder.line.setVisibility(View.GONE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                }

                holder.tvItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The highlight moves only after the device reports success, on the UI
                        // thread. Without a success callback, the old highlight stays.
                        RequestManager.getInstance().setRedLight(position, new IrSetListener() {
                            @Override
                            public void setSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setSelectIndex(position);
                                    }
                                });

                            }
                        });
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            int count = ProfileItem.list_red_light.size();
            Log.d("VideoActivity", "getItemCount: " + count);
            return ProfileItem.list_red_light != null && ProfileItem.list_red_light.size() > 0 ? ProfileItem.list_red_light.size() : 0;
        }


        /**
         * Holds the label and the divider for one row.
         */
        public class Holder extends RecyclerView.ViewHolder {

            TextView tvItem;
            View line;

            public Holder(View itemView) {
                super(itemView);

                tvItem = (TextView) itemView.findViewById(R.id.tv);
                line = itemView.findViewById(R.id.line);
            }
        }
    }
}
