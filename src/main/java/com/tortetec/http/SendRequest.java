package com.tortetec.http;

import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 发送EXF定制协议通用方法
 */
public class SendRequest {
    /**
     * 发送不带参数的命令请求
     * @param what          Handler 消息
     * @param cmd           命令号
     * @param listener      请求回调
     */
    public static void sendRequest(int what, int cmd, OnResponseListener listener){
        // Every device command goes to this fixed address with custom=1 and a cmd number. Later
        // add calls append further query parameters after the trailing "?".
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        // What identifies the message is the handler value, not the command, so two requests
        // sharing one what value cannot be told apart in the listener.
        request.add("custom","1").add("cmd",cmd);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 发送带int型参数的命令请求
     * @param what      Handler 消息
     * @param cmd       命令号
     * @param par       int型参数
     * @param listener  请求回调
     */
    public static void sendRequestWithPar(int what,int cmd,int par,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom","1").add("cmd",cmd).add("par",par);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 发送带字符串参数的命令请求
     * @param what      Handler 消息
     * @param cmd       命令号
     * @param str       字符串参数
     * @param listener  请求回调
     */
    public static void sendRequestWithStr(int what,int cmd,String str,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom","1").add("cmd",cmd).add("str",str);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 打开会话
     * @param what          Handler 消息
     * @param listener      请求回调
     */
    public static void openSession(int what,OnResponseListener<String> listener){
        // Unlike most calls, this one asks for GET explicitly and allows 20 s to connect and 10 s
        // to read, leaving the session handshake longer than the default timeouts.
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?",RequestMethod.GET);
        // NoHttp timeouts are in milliseconds, so these are 20 s and 10 s.
        request.setConnectTimeout(20000).setReadTimeout(10000);
        request.add("custom","1").add("cmd",3035);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * 遥控视频流开始或停止
     * @param what          Handler 消息
     * @param par           int型参数
     * @param listener      请求回调
     */
    public static void liveViewControl(int what,int par,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        // Starting or stopping the stream can be slow, so it gets the same 20 s connect and 10 s
        // read limits as opening a session.
        request.setConnectTimeout(20000).setReadTimeout(10000);
        request.add("custom","1").add("cmd",2001).add("par",par);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 请求视频流
     * @param what          Handler 消息
     * @param listener      请求回调
     */
    public static void liveView(int what,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?",RequestMethod.GET);
        request.add("custom","1").add("cmd",2019);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 模式切换
     * @param modeType      具体模式类型
     * @param what          Handler 消息
     * @param cmd           命令类型
     * @param listener      请求回调
     */
    public static void changeMode(int modeType,int what,int cmd,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        // Switching modes gets the longer 20 s and 10 s limits. The mode value goes in par, while
        // the caller supplies the command number.
        request.setConnectTimeout(20000).setReadTimeout(10000);
        request.add("custom","1").add("cmd",cmd).add("par",modeType);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 分页获取照片
     * @param ddMStart      未使用，开始日期固定为0
     * @param ddMEnd        筛选结束日期（毫秒）
     * @param numStart      开始下标
     * @param what          Handler 消息
     * @param listener      请求回调
     */
    public static void getPhotos(long ddMStart,long ddMEnd,int numStart,int what,OnResponseListener listener){
        // Sends "start-end-index-type" where the start is always 0 and ddMStart is ignored; the
        // end is converted from milliseconds to seconds. For example, ddMEnd 1700000000123 and
        // numStart 20 give "0-1700000000-20-2". The trailing 2 is what separates this photo query
        // from the video query, since both use cmd 8021.
        String strPar = "0-"+ddMEnd/1000+"-"+numStart+"-"+2;
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        // The combined filter goes in the str parameter, not par.
        request.add("custom","1").add("cmd",8021).add("str",strPar);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 分页获取视频
     * @param ddMStart      筛选开始日期
     * @param ddMEnd        筛选结束日期（毫秒）
     * @param numStart      开始下标
     * @param what          Handler 消息
     * @param listener      请求回调
     */
    public static void getVideos(long ddMStart,long ddMEnd,int numStart,int what,OnResponseListener listener){
        // Same cmd 8021 and format as getPhotos, but the last field is 1, and ddMStart is sent
        // exactly as passed, with no /1000. Callers must therefore already give it in the unit the
        // device expects, unlike ddMEnd, which is divided by 1000 here.
        String strPar = ddMStart+"-"+ddMEnd/1000+"-"+numStart+"-"+1;
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom","1").add("cmd",8021).add("str",strPar);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * 获取设备中的文件列表
     * @param what          Handler 消息
     * @param listener      请求回调
     */
    public static void getRemoteList(int what,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom","1").add("cmd",3015);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 按时间请求设备中的文件
     * @param what          Handler 消息
     * @param strPar        字符串参数
     * @param cmd           命令类型
     * @param listener      请求回调
     */
    public static void getRemoteFilesByTime(int what,String strPar,int cmd,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom","1").add("cmd",cmd).add("str",strPar);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * 拍照
     * @param what          Handler 消息
     * @param listener      请求回调
     */
    public static void takePicture(int what,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom","1").add("cmd",2017);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 控制设备文件，删除，加锁，解锁 等
     * @param what          Handler 消息
     * @param fPath         文件路径
     * @param cmdType       命令号
     * @param listener      请求回调
     */
    public static void remoteFileControl(int what,String fPath,int cmdType,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        // fPath goes to the device as given. The action, such as delete, lock or unlock, depends
        // only on cmdType.
        request.add("custom","1").add("cmd",cmdType).add("str",fPath);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * 常用设置
     * @param what          Handler 消息
     * @param cmdType       命令号
     * @param listener      请求回调
     */
    public static void settingControl(int what,int cmdType,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom","1").add("cmd",cmdType);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * 设置日期 发送GMT时间
     * @param what          Handler 消息
     * @param cmdType       命令号
     */
    public static void settingDate(int what,int cmdType,OnResponseListener listener){
        // The clock is read in GMT rather than the phone's zone, so the device receives UTC; for
        // example, 01:30 local at UTC+8 is sent as the previous day. The formatter is given this
        // calendar's zone, since it would otherwise format in the phone's zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        // Locale.US keeps the digits ASCII whatever the phone's language is, so the "yyyy-MM-dd"
        // text stays parseable on the device side.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        formatter.setTimeZone(calendar.getTimeZone());
        String str = formatter.format(calendar.getTime());

        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom","1").add("cmd",cmdType).add("str",str);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 设置时间 发送GMT时间
     * @param what          Handler 消息
     * @param cmdType       命令号
     */
    public static void settingTime(int what,int cmdType,OnResponseListener listener){
        // As in settingDate, the value is meant to be GMT. Date and time are sent in two separate
        // requests, so if they are sent around midnight the two readings can fall on different
        // days.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        // HH gives a 24-hour clock, so 13:05:09 is sent as "13:05:09", not "01:05:09".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        formatter.setTimeZone(calendar.getTimeZone());
        String str = formatter.format(calendar.getTime());

        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom","1").add("cmd",cmdType).add("str",str);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 是否开启录音
     * @param what          Handler 消息
     * @param cmdType       命令号
     * @param on            开 bool型
     */
    public static void setAudio(int what,int cmdType,boolean on,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        // The boolean is sent as par 1 or 0, because the protocol carries only integers in par.
        request.add("custom","1").add("cmd",cmdType).add("par",on?1:0);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 设置Gsensor 灵敏度
     * @param what          Handler 消息
     * @param cmdType       命令号
     * @param lvl           int型
     */
    public static void setGsensor(int what,int cmdType,int lvl,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom","1").add("cmd",cmdType).add("par",lvl);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 是否开启HDR
     * @param what          Handler 消息
     * @param cmdType       命令号
     * @param on            开 bool型
     */
    public static void setHDR(int what,int cmdType,boolean on,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom","1").add("cmd",cmdType).add("par",on?1:0);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 修改设备密码
     * @param what          Handler 消息
     * @param cmdType       命令号
     * @param str           密码 string型
     */
    public static void ModifyPassword(int what,int cmdType,String str,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        // The new password is added as a query parameter of the request.
        request.add("custom","1").add("cmd",cmdType).add("str",str);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * 设置视频分辨率
     * @param what          Handler 消息
     * @param cmdType       命令号
     * @param par           值 int型
     */
    public static void setVideoRecSize(int what,int cmdType,int par,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom","1").add("cmd",cmdType).add("par",par);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 设置视频覆盖选择
     * @param what          Handler 消息
     * @param cmdType       命令号
     * @param par           值 int型
     */
    public static void setVideoCyclic(int what,int cmdType,int par,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom","1").add("cmd",cmdType).add("par",par);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 格式化TF卡
     * @param what          Handler 消息
     * @param cmdType       命令号
     * @param sure          参数
     */
    public static void formatSD(int what,int cmdType,boolean sure,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        // sure=false still sends the command, just with par 0. Whether the device treats that as a
        // no-op is up to the firmware.
        request.add("custom","1").add("cmd",cmdType).add("par",sure?1:0);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 重启WiFi
     * @param what          Handler 消息
     * @param cmdType       命令号
     */
    public static void restartWifiBlock(int what,int cmdType,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom","1").add("cmd",cmdType);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 获取循环录像相关时长参数
     * @param what          Handler 消息
     * @param cmdType       命令号
     */
    public static void qryCyclic(int what,int cmdType,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        // The read limit is 15 s, longer than elsewhere, because the "all" query returns every
        // cyclic-duration parameter in one reply.
        request.setConnectTimeout(20000).setReadTimeout(15000);
        request.add("custom","1").add("cmd",cmdType).add("str","all");
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * 停止视频流数据
     * @param what          Handler 消息
     * @param cmdType       命令号
     */
    public static void stopLiveView(int what,int cmdType,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        // Stopping is cmdType with par 0; startLiveView sends the same cmdType with par 1.
        request.add("custom","1").add("cmd",cmdType).add("par",0);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 开始视频流数据
     * @param what          Handler 消息
     * @param cmdType       命令号
     */
    public static void startLiveView(int what,int cmdType,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom","1").add("cmd",cmdType).add("par",1);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 设置胎压产品配对
     */
    public static void setTirePair(int what,int cmdType,String pairValue,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        // Pairing allows up to 60 s to connect and 15 s to read, the longest limits in this class.
        request.setConnectTimeout(60 * 1000).setReadTimeout(15000);
        request.add("custom", "1").add("cmd",cmdType).add("str",pairValue);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 设置胎压交换
     */
    public static void swapTire(int what,int cmdType,String swapValue,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        // The swap uses the same 60 s connect and 15 s read limits as pairing.
        request.setConnectTimeout(60 * 1000).setReadTimeout(15000);
        request.add("custom", "1").add("cmd",cmdType).add("str",swapValue);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 设置显示模式
     */
    public static void setPip(int what,int cmdType,int pip,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1").add("cmd",cmdType).add("par",pip);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 获取设备中版本号
     */
    public static void getFwVersionFromDevice(int what,int cmdType,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1").add("cmd",cmdType);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    /**
     * 从服务器获取固件版本
     */
    public static void getFwVersionFromServer(int what, String strUrl,OnResponseListener listener) {
        // This is the only request not sent to the device's fixed address and without the custom=1
        // or cmd parameters. strUrl must be a complete URL.
        Request<String> request = CCKit.getInstance().createRequest(strUrl);
        CCKit.getInstance().addRequest(what,request,listener);
    }
}
