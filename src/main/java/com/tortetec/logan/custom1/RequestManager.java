/*
 * Sends camera commands as HTTP requests through MiotoneModel and MethodSet on a shared pool of
 * ten worker threads, then hands results back on the main thread through a Handler bound to the
 * main looper. One process-wide instance holds a single RequestListener that receives queried
 * state and confirmed GPS and day/night changes, while the per-setting methods that take an
 * IrSetListener report success only to that listener. Each command method submits its network call
 * to the pool and returns at once, so results arrive later and, because the pool runs tasks in
 * parallel, not necessarily in the order the calls were made. A setting change is treated as
 * accepted only when the reply text contains a Status element equal to 0.
 */
package com.tortetec.logan.custom1;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tortetec.util.ProfileItem;
import com.sz.miotone.MethodSet;
import com.sz.miotone.MiotoneModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 设备请求管理类
 */
public class RequestManager {
    private final String TAG = "ddlog";

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed object.
     */
    private static volatile RequestManager instance = null;
    // 线程池，用于执行异步任务
    private ExecutorService threadPool = Executors.newFixedThreadPool(10);
    // 用于在主线程更新UI
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The single receiver for state from qryState and confirmed changes from setGps and
     * setDayNight; setting another one replaces it, null clears it, and every path that calls it
     * checks for null first.
     */
    private RequestListener requestListener;

    /**
     * Private so that getInstance is the only way to obtain the shared manager.
     */
    private RequestManager() {
    }

    public static RequestManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check, made while
        // holding the lock, stops two threads that both saw null from each building their own
        // manager.
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    public void setRequestListener(RequestListener listener) {
        this.requestListener = listener;
    }

    /**
     * Runs synchronously on the caller's thread: it reads the DHCP server address of the current
     * Wi-Fi connection and returns true only when its dotted form equals one of the two fixed
     * camera addresses, so any other network, or a zero server address, gives false.
     */
    public boolean isCamConnected(Context context) {
        WifiManager mWifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
        String camseverip = intToIp(dhcpInfo.serverAddress);
        Log.e(TAG, "isCamConnected: " + camseverip);
        if (camseverip.equals("192.168.1.254") || camseverip.equals("192.168.1.10")) {
            return true;
        }
        return false;
    }

    private String intToIp(int ipAddress) {
        // Each shift brings one byte to the bottom and the 0xFF mask keeps only that byte. The
        // mask matters most for the top byte, because >> keeps the sign: a top byte of 0xC0 shifts
        // to -64, and the mask turns that back into 192.
        return (ipAddress & 0xFF) + "."
                + ((ipAddress >> 8) & 0xFF) + "."
                + ((ipAddress >> 16) & 0xFF) + "."
                + (ipAddress >> 24 & 0xFF);
    }

    /**
     * Copies the phone's local clock to the camera as two commands, the date first and then the
     * time, issued one after the other on the same worker thread; the replies are only logged, so
     * a failure goes unreported.
     */
    public void syncTime() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // 获取当前系统时间
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
                // The pattern has no separator between date and time, so the text is 18 characters
                // long: yyyy-MM-dd in positions 0 to 9 and HH:mm:ss in positions 10 to 17. The two
                // substrings below depend on exactly this layout.
                String date = sDateFormat.format(new Date());
                String data = date.substring(0, 10);
                String time = date.substring(10, 18);

                String dateResult = MiotoneModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3005&str=" + data);
                String timeResult = MiotoneModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3006&str=" + time);
                Log.d(TAG, "dateResult: " + dateResult);
                Log.d(TAG, "timeResult: " + timeResult);
            }
        });
    }

    /**
     * Reads the camera's current settings and firmware version on a worker thread and delivers
     * them to requestListener on the main thread. The status map is queried only when
     * ProfileItem's red-light option list is non-empty, but the version query runs either way; an
     * exception on the worker thread is logged and ends the task, which skips the version query.
     */
    public void qryState() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A ProfileItem is built before its static option lists are read; the instance
                    // itself is not kept.
                    new ProfileItem();
                    if (null != ProfileItem.list_red_light && ProfileItem.list_red_light.size() > 0) {
                        // 获取设备状态
                        Map<String, String> map = MethodSet.qryDeviceStatus();
                        // The listener is checked here and again when the posted task runs, in
                        // case it was cleared in between.
                        if (null != map && requestListener != null) {
                            // The map is read later on the main thread; each key that is present
                            // calls the listener method it is paired with below, and a missing key
                            // leaves that setting without a callback.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (requestListener == null) {
                                        return;
                                    }
                                    // Every returned entry is logged, including keys that none of
                                    // the checks below handle.
                                    for (String key : map.keySet()) {
                                        Log.d(TAG, "key: " + key);
                                        Log.d(TAG, "value: " + map.get(key));
                                    }
                                    // 8101 and 8102 are on/off flags: a value of 1 gives true and
                                    // any other number gives false, so "0" reports GPS as off.
                                    if (map.containsKey("8101")) {
                                        String value = map.get("8101");
                                        int par = Integer.parseInt(value);
                                        requestListener.setGps(par == 1);
                                    }
                                    if (map.containsKey("8102")) {
                                        String value = map.get("8102");
                                        int par = Integer.parseInt(value);
                                        requestListener.setDayNight(par == 1);
                                    }
                                    if (map.containsKey("8103")) {
                                        String value = map.get("8103");
                                        int par = Integer.parseInt(value);
                                        // For the list-backed settings, the parsed number is
                                        // passed unchanged as the current position in the matching
                                        // ProfileItem list; for example, a reply of "2" for 8103
                                        // passes position 2 along with list_red_light.
                                        requestListener.setRedLight(ProfileItem.list_red_light, par);
                                    }
                                    if (map.containsKey("8104")) {
                                        String value = map.get("8104");
                                        int par = Integer.parseInt(value);
                                        requestListener.setShowMode(ProfileItem.list_show_mode, par);
                                    }
                                    if (map.containsKey("8105")) {
                                        String value = map.get("8105");
                                        int par = Integer.parseInt(value);
                                        requestListener.setBrightness(ProfileItem.list_brightness, par);
                                    }
                                    if (map.containsKey("8106")) {
                                        String value = map.get("8106");
                                        int par = Integer.parseInt(value);
                                        requestListener.setContrast(ProfileItem.list_contrast, par);
                                    }
                                }
                            });
                        }
                    }
                    // 查询版本信息
                    final String version = MiotoneModel.qryFWVersion();
                    // Posted through the same Handler after the status task, so when both are
                    // posted, the status callbacks run first on the main thread.
                    if (version != null && requestListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (requestListener != null) {
                                    requestListener.onVersionInfo(version);
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    // Only the message is logged and the listener gets no callback, so it keeps
                    // whatever values it last received.
                    Log.e(TAG, "请求出错: " + ex.getMessage());
                }
            }
        });
    }

    /**
     * Sends the GPS flag as par=1 or par=0. Only when the reply contains Status 0 is the requested
     * value echoed back through requestListener.setGps; a null reply, any other status or a
     * missing listener produces no callback.
     */
    public void setGps(boolean isChecked) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                String parms = isChecked ? "1" : "0";
                String url = String.format("http://192.168.1.254/?custom=1&cmd=8101&par=%s", parms);
                final String result = MiotoneModel.customFunctionForCommand(url);
                Log.d(TAG, "设置gps:" + url);
                Log.d(TAG, "设置gps:" + result);

                // This first listener check only avoids posting a task that no one would receive;
                // the posted task checks again on the main thread.
                if (result != null && requestListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.contains("<Status>0</Status>") && requestListener != null) {
                                Log.d(TAG, "设置gps成功");
                                requestListener.setGps(isChecked);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow as setGps, with command 8102, reporting success through
     * requestListener.setDayNight.
     */
    public void setDayNight(boolean isChecked) {
        // The try covers only submitting the task, such as a rejection by the pool; exceptions
        // thrown inside run() are not caught by it.
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String parms = isChecked ? "1" : "0";
                    String url = String.format("http://192.168.1.254/?custom=1&cmd=8102&par=%s", parms);
                    final String result = MiotoneModel.customFunctionForCommand(url);
                    Log.i(TAG, "设置日夜模式：" + result);

                    if (result != null && requestListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result.contains("<Status>0</Status>") && requestListener != null) {
                                    Log.d(TAG, "设置日夜模式成功");
                                    requestListener.setDayNight(isChecked);
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Sends the level unchanged as the par value of command 8103, so a level of 3 produces par=3,
     * and logs both the URL and the reply.
     */
    public void setRedLight(final int level) {
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String url = "http://192.168.1.254/?custom=1&cmd=8103&par=" + level;
                    final String result = MiotoneModel.customFunctionForCommand(url);
                    Log.i(TAG, "设置红外线：" + url);
                    Log.i(TAG, "设置红外线：" + result);

                    if (result != null && requestListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                result.contains("<Status>0</Status>");
                            }
                        });
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Sends the same command as the one-argument setRedLight, but reports success to the given
     * IrSetListener instead of requestListener, so each caller gets its own confirmation.
     * setSuccess runs on the main thread, and only when the reply contains Status 0.
     */
    public void setRedLight(final int level, final IrSetListener listener ) {
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String url = "http://192.168.1.254/?custom=1&cmd=8103&par=" + level;
                    final String result = MiotoneModel.customFunctionForCommand(url);
                    Log.i(TAG, "设置红外线：" + url);
                    Log.i(TAG, "设置红外线：" + result);

                    if (result != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result.contains("<Status>0</Status>")) {
                                   listener.setSuccess();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Follows the setRedLight(int, IrSetListener) flow with command 8104: the level is sent as
     * par, and the listener hears only of success.
     */
    public void setShowMode(final int level, final IrSetListener listener ) {
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String url = "http://192.168.1.254/?custom=1&cmd=8104&par=" + level;
                    final String result = MiotoneModel.customFunctionForCommand(url);
                    Log.i(TAG, "设置彩色模式：" + url);
                    Log.i(TAG, "设置彩色模式：" + result);

                    if (result != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result.contains("<Status>0</Status>")) {
                                    listener.setSuccess();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Same flow with command 8105 for brightness; a null reply or a non-zero status produces no
     * callback.
     */
    public void setBrightness(final int level, final IrSetListener listener ) {
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String url = "http://192.168.1.254/?custom=1&cmd=8105&par=" + level;
                    final String result = MiotoneModel.customFunctionForCommand(url);
                    Log.i(TAG, "设置亮度：" + url);
                    Log.i(TAG, "设置亮度：" + result);

                    if (result != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result.contains("<Status>0</Status>")) {
                                    listener.setSuccess();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Same flow with command 8106 for contrast; the listener is called on the main thread after a
     * successful reply.
     */
    public void setContrast(final int level, final IrSetListener listener ) {
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String url = "http://192.168.1.254/?custom=1&cmd=8106&par=" + level;
                    final String result = MiotoneModel.customFunctionForCommand(url);
                    Log.i(TAG, "设置对比度：" + url);
                    Log.i(TAG, "设置对比度：" + result);

                    if (result != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result.contains("<Status>0</Status>")) {
                                    listener.setSuccess();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Sends command 8037 with par=1, the opposite of zoomToSmall's par=0. The reply is only logged
     * and any exception is swallowed, so the caller gets no result.
     */
    public void zoomToBig() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "http://192.168.1.254/?custom=1&cmd=8037&par=1";
                    String result = MiotoneModel.customFunctionForCommand(url);
                    Log.e(TAG, "run: " + result);
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Counterpart of zoomToBig with par=0; each call submits its own request, so repeated calls
     * send repeated commands.
     */
    public void zoomToSmall() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "http://192.168.1.254/?custom=1&cmd=8037&par=0";
                    String result = MiotoneModel.customFunctionForCommand(url);
                    Log.e(TAG, "run: " + result);
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Asks MethodSet to save all settings on a worker thread. Because the pool runs tasks in
     * parallel, a save submitted right after a setter is not guaranteed to run after that setter's
     * request completes.
     */
    public void saveSettings() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = MethodSet.devSaveAllSettings();
                    Log.d(TAG, "保存所有设置:" + result);
                } catch (Exception ex) {
                }
            }
        });
    }
}
