/*
 * Start screen with buttons for local files, app settings and connecting to the camera. Connecting
 * first checks, through isConnectDevice and camisConnected, that Wi-Fi is connected and that its
 * DHCP server is one of two fixed camera addresses; otherwise a dialog offers the system Wi-Fi
 * settings. On success it records the current network id, sends the phone's date and time to the
 * camera on a worker thread, then opens VideoActivity. The recorded id is shared with onDestroy
 * and onKeyDown, which disable that network and disconnect Wi-Fi when the screen closes.
 */
package com.tortetec.example;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.miotone.example.R;
import com.tortetec.util.MainApplication;
import com.tortetec.util.PreferencesService;
import com.sz.miotone.MiotoneModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SplashActivity extends BaseActivity {
    /**
     * Holds 99999 until a connection succeeds; onDestroy and onKeyDown treat any other value as a
     * network to disable.
     */
    private int NetworkId = 99999;
    private WifiManager mWifiManager;
    private WifiInfo mWifiInfo;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime;
    private ImageButton album;
    private ImageButton appsettings;
    private Button connectdevice;
    private String time;
    private String date2;
    private String str_Language2;
    PreferencesService preferencesService = new PreferencesService(this);
    private MainApplication mydevicestates;
    private int debugflg = 0;
    private int card_detect = 2;
    /**
     * Shows a toast for two message codes, the memory-card notice and the firmware-update notice;
     * other codes are ignored.
     */
    private Handler eventHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0x123) // 未插入記憶卡
            {
                Toast.makeText(getBaseContext(), R.string.Lidno_memory_card, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 0x456) // 固件更新提示
            {
                Toast.makeText(getBaseContext(), R.string.Lidno_update_firmware, Toast.LENGTH_SHORT).show();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash01);
        mydevicestates = (MainApplication) getApplication();
        //本地相册
        album = (ImageButton) findViewById(R.id.album);
        album.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, LocalFileActivity.class);
                startActivity(intent);
            }
        });

        connectdevice = (Button) findViewById(R.id.connectdevice);
        connectdevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConnectDevice()) {
                    NetworkId = getNetworkId();
                    // The pattern has no separator between date and time, so the string splits at
                    // index 10: the first ten characters are yyyy-MM-dd and the next eight are
                    // HH:mm:ss.
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
                    String date = sDateFormat.format(new Date());
                    date2 = date.substring(0, 10);
                    time = date.substring(10, 18);
                    // The two commands run off the main thread, one after the other with the date
                    // first, before the video screen opens.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MiotoneModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3005&str=" + date2);//设定日期
                            MiotoneModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3006&str=" + time);//设定时间

                            Intent intent = new Intent(SplashActivity.this, VideoActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.alphain, R.anim.alphaout);
                        }
                    }).start();
                }
            }
        });


        appsettings = (ImageButton) findViewById(R.id.appsettings);
        appsettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, SetupActivity.class);
                startActivity(intent);

            }
        });
    }


    // 已连接WiFi且DHCP服务器为相机地址时视为已连接设备
    private boolean camisConnected(Context context) {
        // Also stores the manager in mWifiManager, which getNetworkId and disconnectWifi use, so
        // they depend on this method having run first.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
        String camseverip = intToIp(dhcpInfo.serverAddress);
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The DHCP server is checked only while Wi-Fi is CONNECTED; in any other state, or with no
        // Wi-Fi info, the result is false.
        if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
            return camseverip.equals("192.168.1.254") || camseverip.equals("192.168.1.10");
        }
        return false;

    }

    private String intToIp(int i) {

        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) +
                "." + (i >> 24 & 0xFF);
    }


    public int getNetworkId() {//得到连接的ID
        // The network the phone is on now: the camera's, once isConnectDevice has passed.
        mWifiInfo = mWifiManager.getConnectionInfo();
        return (mWifiInfo == null) ? 0 : mWifiInfo.getNetworkId();
    }

    //断开WiFi连接

    public void disconnectWifi(int netId) {
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any stored id makes leaving the activity disable that network and drop Wi-Fi.
        if (NetworkId != 99999) {

            disconnectWifi(NetworkId);
        }

    }


    /**
     * Stores the result in the application object so other screens can read it; on failure it
     * shows a dialog whose Yes opens the system Wi-Fi settings and whose Cancel only closes it,
     * and returns false.
     */
    private boolean isConnectDevice() {
        mydevicestates.setIsdeviceconnect(camisConnected(SplashActivity.this));
        if (mydevicestates.getIsdeviceconnect() == false) {

            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
            builder.setTitle(R.string.Lidconnection_failed);
            builder.setMessage(R.string.Lidchoose_wifi);

            builder.setNegativeButton(R.string.LidCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.setPositiveButton(R.string.LidYes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(wifiSettingsIntent);
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            overridePendingTransition(R.anim.alphain, R.anim.alphaout);
            return false;
        }

        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second back press within 2000 ms of the toast exits; a later one shows the toast
            // again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // The stored network is dropped here before finish and System.exit end the screen
                // and the process.
                if (NetworkId != 99999) {

                    disconnectWifi(NetworkId);
                }
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
