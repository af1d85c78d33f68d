package com.sz.miotone;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tortetec.util.ClientThread;
import com.tortetec.util.ParseResult;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Every member is static, so the handlers, socket and flags below are shared by all callers and
 * threads in the process.
 */
public class MethodSet {
    /**
     * Reply handler for ClientThread; sendSocket swaps in a new one on each call.
     */
    private static Handler mHandler;
    /**
     * Written by the reader thread that initNotifySocket starts and read by sendSockectHB; it
     * stays null until the first connection succeeds.
     */
    private static Socket notifySocket = null;
    /**
     * Receiver for socket events; when it is null, messages that arrive are read and then dropped.
     */
    private static Handler notifyHandler = null;
    /**
     * The one string every setter returns on success, so callers can compare against it or just
     * test for non-null.
     */
    private static String successResult = "success";
    /**
     * Volatile so that the reader thread sees closeNotifySocket's write on its next loop check
     * without extra locking.
     */
    private static volatile boolean isListening = false;
    /**
     * Target of the failure callback in sendSockectHB; set it through setHBCallback before sending
     * heartbeats.
     */
    private static SocketHBModel hbModel;
    /**
     * Starting value 1 is the same value that setVideoBlockLevel(2) stores.
     */
    private static int videoBlockLevel = 1;
    /**
     * Built at class load, while mHandler still holds its default null; sendSocket replaces it
     * with a thread bound to a real handler.
     */
    private static ClientThread mCT = new ClientThread(mHandler);
	/*************************************************
	function: 更改摄像头的工作模式
	input: int mode 工作的模式
	 			0 - 待机模式   1 - 摄影模式   2 - 摄像模式
	 			3 - 图片回放   4 - 录影回放   5 - 视讯截图
	output: String
	sample: <Function>
				<Cmd>3001</Cmd>
				<Status>0</Status>
			</Function>
			
	三種值:Null, "success", "failed"
	 *************************************************/
	public static String changeMode(int  mode){
		
	
		// The int mode is appended as plain decimal, so mode 2 yields "par=2"; a null reply from
		// the five-attempt helper ends the call with null.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3001&par="+mode);
		if (result1 == null) {
			return null;
		}
		
		// The raw XML reply is reduced to a ParseResult, and only its Status field decides the
		// outcome below.
		ParseResult result2 = Util.parseStringToParseResult(result1);
		
		// Any Status other than the exact string "0" maps to null, so callers only ever see
		// "success" or null from this method.
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		return successResult;
	}
	/*************************************************
	function: 指示摄像头进行拍摄照片
	input: None
	output: Map
	sample: <Function>
			<Cmd>1001</Cmd>
			<Status>0</Status>
			</Function>
			
	
	 *************************************************/
	public static Map takePhoto(){
		
		
		// The photo command takes no parameter; the reply carries the new file's details instead
		// of a plain status.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=1001");
		if (result1 == null) {
			return null;
		}
		
		// Unlike most commands, this reply is parsed into a flat key/value map so that the caller
		// can read the file fields directly.
		Map 	result2 = Util.parseStringToMap(result1);
		
		// A reply without a NAME key counts as failure; when the key is present, the whole map is
		// handed back unchanged.
		if (result2.get("NAME") == null) {
			return null;
		}
		
		return result2;
	}
	/*************************************************
	function: 指示摄像头开始录影时拍摄一张照片
	input: None
	output: String
	sample: <Function>
			<Cmd>2017</Cmd>
			<Status>0</Status>
			</Function>
			
	
	 *************************************************/
	protected static String takePictureOnRecord() {
		
		// Same status-only pattern as changeMode, with no live-view bracketing.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2017");
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		return successResult;
	}
	/*************************************************
	function: 指示摄像头开始录影
	input: String mode
	output: string
	sample: <Function>
				<Cmd>2001</Cmd>
				<Status>0</Status>
			</Function>
			
			
	 *************************************************/
	public static String recordStart(String mode) {
		
		// Integer.valueOf normalises the text before it goes into the URL, so "05" is sent as
		// "par=5"; non-numeric text throws NumberFormatException before any request is made.
		String	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2001&par="+Integer.valueOf(mode));
		if (result1 == null) {
			return null;
		}
		
		ParseResult	result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		return successResult;
	}
	/*************************************************
	function: 指示摄像头停止录影
	input: String mode
	output: String
	sample: <Function>
				<Cmd>2001</Cmd>
				<Status>0</Status>
			</Function>
			
			
	 *************************************************/
	public static String recordStop(String mode) {
		
		// Sends the same command code, 2001, as recordStart, so only the par value chosen by the
		// caller tells the device which action to take.
		String	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2001&par="+Integer.valueOf(mode));
		if (result1 == null) {
			return null;
		}
		
		ParseResult	result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		return successResult;
	}
	/*************************************************
	function: 得到当前录影解析度设定列表
	input: null
	output: ParseResult
	sample: 
			<List>
				<Cmd>3030</Cmd>
				<CurrentSet>
					 <PixDims>320*176</PixDims>
				</CurrentSet>
				<PixDimsList>
				<Option>
					<Id>2</Id>
					<PixDims>320*176</PixDims>
					<PixDims>160*120</PixDims>
					<Display></Display>
				</Option>
				<Option>
					<Id>3</Id>
					<PixDims>320*240</PixDims>
					<PixDims>160*120</PixDims>
					<Display></Display>
				</Option>
				</PixDimsList>
			 </List>
	 *************************************************/
	public static ParseResult qryDeviceRecSizeList() {
		
		// The parsed result comes back without a Status check, so the caller must inspect the
		// option list and current setting itself.
		String	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3030");
		if (result1 == null) {
			return null;
		}
		
		return Util.parseStringToParseResult(result1);
	}
	/*************************************************
	function: 查询当前设备工作状态
	input: null
	output: Map
	sample: <Function>
				<Cmd>3014</Cmd>
				<CardStatus>1</CardStatus>
				<Msg>OK</Msg>
			</Function>
			
			01 - 正常工作状态
	 *************************************************/
	public static Map qryDeviceStatus(){
		
		
		
		
		// Status query; the reply carries card state and a message instead of a Status field.
		String 	result1= Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3014");
		if (result1 == null) {
			return null;
		}
		
		ParseResult result2 = Util.parseStringToParseResult(result1);
		
		// No status test is made here, so the returned map holds whatever getDeviceStatusMap
		// extracted from the reply.
		return result2.getDeviceStatusMap();
	}
	
	
	/*************************************************
	function: 得到当前电池电量
	input: null
	output: string
	sample: <Function>
				<Cmd>3019</Cmd>            
				<Status>0</Status>             ——Status为否返回状态码，
				<Value>80</Value>             ——Value为当前剩余电量的百分比。
			</Function>
			
		状态码：0 — 成功    1-88 — 失败
	 *************************************************/
	public static String qryBatteryStatus(){
		
		
		// Battery level query; on success the level percentage comes back as text.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3019");
		if (result1 == null) {
			return null;
		}
		
		ParseResult result2 = Util.parseStringToParseResult(result1);
		
		
		// Unlike most methods, this one guards against a null parse result and a null Status
		// before comparing, so a malformed reply yields null instead of throwing; for example,
		// Status "0" with Value "80" returns "80".
		if (result2 != null && result2.getStatus() != null && result2.getStatus().equals("0")) {
			return result2.getValue();
		}
		
		return null;
	}
	/*************************************************
	function: 查询循环录影单段录影最长时间
	input: null
	output: String
	sample: <Function>
				<Cmd>2009</Cmd>
				<CurrentSet>05</CurrentSet>
				<Status>0</Status>
			</Function>
			
	单位是分钟
	 *************************************************/
	public static String qryMaxRecSec(){
		
		
		// Returns the Value field as the device sent it, with no numeric conversion.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2009");
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		// Only Status "0" releases the value; any other status falls through to null.
		if (result2.getStatus().equals("0")) {
			return result2.getValue();
		}
		
		return null;
	}
	/*************************************************
	function: 查询最大照片数量
	input: null
	output: String
	sample: <Function> 
				<Cmd>1003</Cmd>
				<Status>0</Status>
				<Value>xx</Value>                              ——当前SD可以拍摄
 			</Function>
			
	 *************************************************/
	public static String qryMaxPhotoNum(){
		
	
		// Same query pattern as qryMaxRecSec, returning the Value text on Status "0".
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=1003");
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		if (result2.getStatus().equals("0")) {
			return result2.getValue();
		}
		
		return null;
	}
	
	/*************************************************
	function: 录影模式下设定曝光补偿
	input: String mode
	output: String
	sample: <Function>
				<Cmd>2005</Cmd>
				<Status>0</Status>
			</Function>
			
			0 — 补偿-2.0
			1 — 补偿-1.7
			2 — 补偿-1.3
			3 — 补偿-1.0
			4 — 补偿-0.7
			5 — 补偿-0.3
			6 — 补偿0.0
			7 — 补偿+0.3
			8 — 补偿+0.7
			9 — 补偿+1.0
			10 — 补偿+1.3
			11 — 补偿+1.7
			12 — 补偿+2.0
	 *************************************************/
	public static String setMovieEV(String mode) {
		
		// The numeric index is normalised through Integer.valueOf, so "07" is sent as "par=7".
		// Unlike the other movie setters, this one does not pause live view.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2005&par="+Integer.valueOf(mode));
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		return successResult;
	}
	/*************************************************
	function: 获得文件列表
	input: null
	output: ParseResult
	sample:
			<LIST>
				<Files>
					<Movie_2DS>1
					----2DS格式文件夹信息，例如“Movie_2DS1”，没有则为空。
			    	</Movie_2DS>
					<Movie_3DF>1    ----3DF格式文件夹信息，例如“Movie_3DF1”，没有则为空。
					</Movie_3DF> 
						<Photo_STL>1----STL格式文件夹信息，例如“Photo_STL1”，没有则为空。
					</Photo_STL>
			    	<Photo_3DS>1----3DS格式文件夹信息，例如“Photo_3DS1”，没有则为空。
					</Photo_3DS>
				</Files>
				<Files>
				<Movie_2DS>
						▪http://192.168.8.1/Normal/Movie/2DS/2014_0320_CW000598.3DS
			    	</Movie_2DS>
			    	<Photo_STL>
						▪http://192.168.8.1/Normal/Photo/STL/2014_0320_TN000598.STL
			    	</Photo_STL>
			 	</Files>
			 </LIST> 
    
	 *************************************************/
	public static ParseResult getFileList() {
	
		// File listing; the parsed result is returned with no Status check, and nested folder and
		// file entries are left for the caller to read.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3015");
		if (result1 == null) {
			return null;
		}
		
		return Util.parseStringToParseResult(result1);
	}
	
	
	/*************************************************
	function: 通过url删除文件（图片或视频）
	input: String url
	output: String
	for example:
				http://192.168.8.1/Normal/Movie/2DS/201403_0320_CW000598.3DS
	 *************************************************/
	public static String delFileFromUrl(String url) {
		
		
		// The url is appended after str= without any encoding, so it reaches the device exactly as
		// given.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=4003&str="+url);
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		
		return successResult;
	}
	/*************************************************
	function: 删除所有存储卡中的文件
	input: null
	output: String
	sample: <Function>
				<Cmd>4004</Cmd>                  	——命令字
				<Status>0</Status>              	——0：操作成功		非0：操作失败 
			</Function>	
	 *************************************************/
	public static String delAllDeviceFile() {
		
		
		
		// A single parameterless command; the Status rule is the same as for the other setters.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=4004");
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		
		return successResult;
	}
	/*************************************************
	function: 查询SSID和认证码
	input: null
	output: Map
	sample:
			<Function>
				<Cmd>3029</Cmd>
				<SSID>S1221604010428</SSID>
				<Passphrase>12345678</Passphrase>
			</Function>
			
		ssid -- SSID
		passphrase -- 认证码
	 *************************************************/
	public static Map qrySSID() {
		
		
		// Query for the network name and passphrase.
		String  result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3029");
		if (result1 == null) {
			return null;
		}
		
		ParseResult		result2 = Util.parseStringToParseResult(result1);
		
		// The map always has the keys "ssid" and "passphrase". Their values come straight from the
		// parsed reply, and Status is not checked.
		Map map = new HashMap();
		map.put("ssid", result2.getSSID());
		map.put("passphrase", result2.getPASSPHRASE());
		return map;
	}
	/*************************************************
	function: 设置SSID
	input: String ssid
	output: String
	sample: 
			<Function> 
				<Cmd>3003</Cmd>  
				<Status>0</Status>      ——0：操作成功		非0：操作失败，-120ms之内返回
			</Function>
			
	 *************************************************/
	public static String netSetSSID(String ssid) {
		
		
		// Uri.encode percent-escapes the name so characters like spaces cannot break the query
		// string; "my cam" is sent as "my%20cam".
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3003&str="+Uri.encode(ssid));
		if (result1 == null) {
			return null;
		}
		
		ParseResult		result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		
		//保存菜单信息
		saveMenuInformation();
		//重新连接WiFi
		reconnectWIFI();
		// Reached only after the save (3021) and reconnect (3018) commands have been sent. Their
		// results are ignored, so success reflects the 3003 reply alone.
		return successResult;
	}
	/*************************************************
	function: 设置密码
	input: String password
	output: String
	sample: 
			<Function> 
				<Cmd>3004</Cmd>  
				<Status>0</Status>      ——0：操作成功		非0：操作失败，-120ms之内给回复 
			<Function> 
	 *************************************************/
	public static String netSetPassword(String password) {
		
		
		// Encoded the same way as the SSID, so reserved characters in the password survive the
		// query string.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3004&str="+Uri.encode(password));
		if (result1 == null) {
			return null;
		}
		
		ParseResult		result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		
		//重新连接WiFi
		reconnectWIFI();
		// Unlike netSetSSID, no save command is sent before the reconnect.
		return successResult;
	}
	/*************************************************
	function: 录影模式下是否使用动态检测
	input: boolean mode
	output: String
	sample: 
			<Function> 
				<Cmd>2006</Cmd>  
				<Status>0</Status>      ——0：操作成功		非0：操作失败
			</Function> 
			
	 *************************************************/
	public static String setMovieMotionDet(boolean mode) {
		
		// The boolean picks par=0 or par=1. Live view is switched off before the command is sent,
		// the same way in both branches.
		if (!mode) {
			setStartLiveView(false);
			String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2006&par=0");
			if (result1 == null) {
				return null;
			}
			
			ParseResult 	result2 = Util.parseStringToParseResult(result1);
			// Live view is restarted right after parsing and before the Status test, so a non-zero
			// status still leaves the stream running again.
			setStartLiveView(true);
			if (!result2.getStatus().equals("0")) {
				return null;
			}
		}else {
			setStartLiveView(false);
			String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2006&par=1");
			if (result1 == null) {
				return null;
			}
			
			ParseResult 	result2 = Util.parseStringToParseResult(result1);
			setStartLiveView(true);
			if (!result2.getStatus().equals("0")) {
				return null;
			}
			
			setStartLiveView(true);
		}	
		return successResult;
	}
	/*************************************************
	function: 录影模式下是否使用录音
	input: boolean mode
	output: String
	sample: 
			<Function> 
				<Cmd>2007</Cmd>  
				<Status>0</Status>      ——0：操作成功		非0：操作失败
			</Function>
			
	 *************************************************/
	public static String setMovieAudio(boolean mode) {
		
		// Same bracketing as setMovieMotionDet, applied to command 2007: false sends par=0 and
		// true sends par=1.
		if (!mode) {
			setStartLiveView(false);
			String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2007&par=0");
			if (result1 == null) {
				return null;
			}
			
			ParseResult 	result2 = Util.parseStringToParseResult(result1);
			// Restart happens before the Status check for the same reason as in setMovieMotionDet.
			setStartLiveView(true);
			if (!result2.getStatus().equals("0")) {
				return null;
			}
		}else {
			setStartLiveView(false);
			String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2007&par=1");
			if (result1 == null) {
				return null;
			}
			
			ParseResult 	result2 = Util.parseStringToParseResult(result1);
			setStartLiveView(true);
			if (!result2.getStatus().equals("0")) {
				return null;
			}
			
			setStartLiveView(true);
		}	
		return successResult;

	}
	/*************************************************
	function: 录影模式下是否使用日期时间戳记
	input: boolean mode
	output: string
	sample: 
			<Function> 
				<Cmd>2008</Cmd>  
				<Status>0</Status>      ——0：操作成功		非0：操作失败
			</Function>
			
	 *************************************************/
	public static String setMovieDTOSD(boolean mode) {
	
		// Same false/true to par=0/par=1 mapping, applied to command 2008.
		if (!mode) {
			setStartLiveView(false);
			String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2008&par=0");
			if (result1 == null) {
				return null;
			}
			
			ParseResult 	result2 = Util.parseStringToParseResult(result1);
			
			// Live view comes back on before the status decides the return value.
			setStartLiveView(true);
			if (!result2.getStatus().equals("0")) {
				return null;
			}
		}else {
			setStartLiveView(false);
			String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2008&par=1");
			if (result1 == null) {
				return null;
			}
			
			ParseResult 	result2 = Util.parseStringToParseResult(result1);
			setStartLiveView(true);
			if (!result2.getStatus().equals("0")) {
				return null;
			}
			setStartLiveView(true);
		}	
		return successResult;
	}
	
	/*************************************************
	function: 是否打开动态宽容度调整模式
	input: boolean mode
	output: string
	sample:
			<Function> 
				<Cmd>2004</Cmd>  
				<Status>0</Status>      ——0：操作成功		非0：操作失败
			</Function>
			
	 *************************************************/
	public static String setMovieWDR(boolean mode) {
		
		// Same toggle pattern, for command 2004.
		if (!mode) {
			setStartLiveView(false);
			String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2004&par=0");
			if (result1 == null) {
				return null;
			}
			
			ParseResult 	result2 = Util.parseStringToParseResult(result1);
			// Restart is placed before the status test, so a rejected setting still resumes the
			// stream.
			setStartLiveView(true);
			if (!result2.getStatus().equals("0")) {
				return null;
			}
		}else {
			setStartLiveView(false);
			String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2004&par=1");
			if (result1 == null) {
				return null;
			}
			
			ParseResult 	result2 = Util.parseStringToParseResult(result1);
			setStartLiveView(true);
			if (!result2.getStatus().equals("0")) {
				return null;
			}
			setStartLiveView(true);
		}	
		return successResult;
	}
	/*************************************************
	function: 自动关机时间设定
	input: String mode
	output: string
	sample: 
			<Function> 
				<Cmd>3007</Cmd>  
				<Status>0</Status>      ——0：操作成功		非0：操作失败，-120ms之内返回
			</Function>
			
		字段 0     — 自动关机控制为关，不进行自动关机        
		     1    — 自动关机延时为3分钟
		     2    — 自动关机延时为5分钟
			 3    — 自动关机延时为10分钟 			  
	 *************************************************/
	public static String setPowerOffTime(String mode) {
		
			// The mode text is parsed to an int, so a leading zero is dropped. Live view is paused
			// around the request.
			setStartLiveView(false);
			String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3007&par="+Integer.valueOf(mode));
			if (result1 == null) {
				return null;
			}
			
			ParseResult 	result2 = Util.parseStringToParseResult(result1);
			// Live view is restored before the status is judged.
			setStartLiveView(true);
			if (!result2.getStatus().equals("0")) {
				return null;
			}
		
		return successResult;
	}
	/*************************************************
	function: 循环录影单段录影最长时间设定
	input: String mode
	output: String
	sample: 
			<Function>
				<Cmd>2003</Cmd>
				<Status>0</Status>      ——0：操作成功		非0：操作失败，-120ms之内返回
			</Function>
			
			字段  0 --- 关闭循环录影
                  1 --- 循环录影一分钟
                  2 --- 循环录影二分钟
                  3 --- 循环录影三分钟 
                  4 --- 循环录影五分钟 
                  5 --- 循环录影十分钟
	 *************************************************/
	public static String setMovieCyclicRec(String mode) {
		
		// Same parse-and-bracket pattern as setPowerOffTime, sending command 2003.
		setStartLiveView(false);
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2003&par="+Integer.valueOf(mode));
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		setStartLiveView(true);
		if (!result2.getStatus().equals("0")) {
			return null;
		}

	return successResult;
	}
	/*************************************************
	function: 录影解析度设定
	input: String mode
	output: String
	sample: 
			<Function> 
				<Cmd>2002</Cmd>  
				<Status>0</Status>      ——0：操作成功		非0：操作失败，-120ms之内返回
			</Function>
 	字段    0 --- 640*352
			5 --- 424*240P30
			6 --- 848*480P30
 
	 *************************************************/
	public static String setMovieRecordSize(String mode) {
		
		// The resolution index is sent as a parsed int, with live view paused during the change.
		setStartLiveView(false);
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2002&par="+Integer.valueOf(mode));
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		setStartLiveView(true);
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		
		return successResult;
	}
	/*************************************************
	function: 拍照解析度设定
	input: String mode
	output: string
	sample: 
			<Function>
				<Cmd>1002</Cmd>
				<Status>0</Status>
			</Function>

			0 --- 640*352
			1 --- 640*480
			2 --- 848*480
			3 --- 1280*720
			4 --- 1024*768
			5 --- 1920*480
			6 --- 1920*1080
	 *************************************************/
	public static String setPhotoSize(String mode) {
		
		
		// Photo resolution is set without pausing live view, unlike the movie resolution setter.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=1002&par="+Integer.valueOf(mode));
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		
		return successResult;
	}
	/*************************************************
	function: G-Sensor感应灵敏度设定
	input: String mode
	output: string
	sample: 
			<Function> 
				<Cmd>2011</Cmd>  
				<Status>0</Status>      ——0：操作成功		非0：操作失败
			</Function>
			
		      字段 0 --- G-Sensor灵敏度关闭
               1 --- G-Sensor灵敏度开启一档
                2 --- G-Sensor灵敏度开启二档
                3 --- G-Sensor灵敏度开启三档
                4 --- G-Sensor灵敏度开启四档
                5 --- G-Sensor灵敏度开启五档
	 *************************************************/
	public static String setMovieGSensorSens(String mode) {
		
		// Sensitivity level is sent as a parsed int inside the usual live-view pause.
		setStartLiveView(false);
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2011&par="+Integer.valueOf(mode));
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		setStartLiveView(true);
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		return successResult;
		
		
	}
	/*************************************************
	function: 用于保存设定到非挥发性内存
	input: null
	output: String
	sample: 
			<Function> 
				<Cmd>3021</Cmd>  
				<Status>0</Status>      ——0：操作成功		非0：操作失败
			</Function> 
	 *************************************************/
	protected static String saveMenuInformation() {
		
		
		// Sends the same command code, 3021, as devSaveAllSettings. netSetSSID calls it before
		// reconnecting.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3021");
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		
		return successResult;
	}
	/*************************************************
	function: 设定TV轻出始数
	input: String mode
	output: string
	sample: 
			<Function> 
				<Cmd>3009</Cmd>  
				<Status>0</Status>      ——0：操作成功	非0：操作失败
			</Function> 
			
			字段  0    — NTSC制式
                  1     - PAL制式 
	 *************************************************/
	public static String setTVFormat(String mode) {
	
		// TV format index is sent as a parsed int, with live view paused.
		setStartLiveView(false);
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3009&par="+Integer.valueOf(mode));
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		setStartLiveView(true);
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		
		return successResult;
	}
	/*************************************************
	function: 设备重置系统设定
	input: null
	output: string
	sample: 
			<Function> 
				<Cmd>3011</Cmd>  
				<Status>0</Status>      ——0：操作成功		非0：操作失败
			</Function>
			
	                  
	 *************************************************/
	public static String devSysReset() {
		
		// A parameterless reset, still wrapped in the live-view pause and restart.
		setStartLiveView(false);
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3011");
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		setStartLiveView(true);
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		
		return successResult;
	}
	/*************************************************
	function: 格式化设备存储设备设定
	input: String mode
	output: string
	sample: 
			<Function> 
				<Cmd>3010</Cmd>  
				<Status>0</Status>      ——0：操作成功		非0：操作失败 
			</Function> 
			
			字段   0  —— SD卡格式化
			        1 ——   内存格式化
			        2 ——  2个内存全格式化
	 *************************************************/
	public static String devFormatStorage(String mode) {
	
		
		// Unlike the other setters, mode is appended as raw text, so "02" is sent as "par=02" and
		// not normalised to 2.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3010&par="+mode);
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		
		return successResult;
	}
	/*************************************************
	function: 开机后是否直接进入录影模式设定
	input: boolean mode
	output: string
	sample: 
			<Function> 
				<Cmd>2012</Cmd>  
				<Status>0</Status>      ——0：操作成功		非0：操作失败 
			</Function> 
			
			字段   0 ——关闭开机直接进入摄影模式
			        1 ——开启开机直接进入摄影模式
	 *************************************************/
	public static String setMovieRecOnConnect(boolean mode) {
	// Same false/true to par=0/par=1 toggle and live-view bracketing as the other boolean setters,
	// sending command 2012.
	if (!mode) {
		setStartLiveView(false);
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2012&par=0");
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		// Live view resumes before the Status decides between null and success.
		setStartLiveView(true);
		if (!result2.getStatus().equals("0")) {
			return null;
		}
	}else {
		setStartLiveView(false);
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2012&par=1");
		if (result1 == null) {
			return null;
		}
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		setStartLiveView(true);
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		setStartLiveView(true);
	}	
	return successResult;
}
	/*************************************************
	function: 当前剩余空间查询
	input: null
	output: string
	sample: 
			<Function>
				<Cmd>3017</Cmd>
				<Status>0</Status>   
				<Value>xxxxxxxxx</Value> ——SD剩余空间（单位：KB）例如：20971520 KB为20GB。
			</Function>
			
			Status 状态码：0 — 成功

                       1-88 — 失败    
	 *************************************************/
	public static String qryDiskSpace() {
		
		
		// Free-space query whose Value is the amount reported by the device.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3017");
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		
		// The value is returned as text, so the caller does any numeric conversion.
		return result2.getValue();
	}
	/*************************************************
	function: 查询当前摄像机固件版本号
	input: null
	output: string
	sample: 
			<Function>
				<Cmd>3012</Cmd>
				<Status>0</Status>   
				<Msg>1-0-0</Msg> 
			</Function>
			
			Msg–字段： 返回1-0-0，最大不超过9-99-99
            Status   0          —— 正确      
	 *************************************************/
	public static String qryFWVersion() {
		
		
		// Firmware version query.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3012");
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		
		// Returns the parsed reply's string field, not the Value field that the numeric queries
		// use.
		return result2.getString();
	}
	/*************************************************
	function: 当前存储卡状态
	input: null
	output: string
	sample: 
			<Function>
				<Cmd>3024</Cmd>             ——命令字： 
				<CardStatus>10</CardStatus>   ——0-插卡正常   1-没有插卡    2-卡故障 未格式化       3-不支持卡格式系统卡      4-卡满     5-气卡    6-写保护状态     7-其他故障 
				<Value>1024</Value>  ——SD总空间（单位：KB）非0-插卡状态正常时显示。（例如：20971520 KB为20GB）    
			</Function>
			 
	 *************************************************/
	public static String qryCardStatus() {
		
		// Card query that releases the Value field only when Status is "0".
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3024");
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		
		return result2.getValue();
	}
	/*************************************************
	function: 设置摄像机的日期
	input: String year, String month, String day
	output: string
	sample: 
			<Function> 
				<Cmd>3005</Cmd>  
				<Status>0</Status>   
			</Function>
			
			字段		    —  设置相机日期  
	 *************************************************/
	public static String setMovieDate(String year,String month,String day) {
		
		
		// The three parts are joined with hyphens as given, with no padding or checks, so the
		// caller supplies the exact text the device expects.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3005&str="+year+"-"+month+"-"+day);
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		
		return successResult;
	}
	/*************************************************
	function: 设置摄像机的时间
	input: String hour, String minute, String second
	output: string
	sample: 
			<Function> 
				<Cmd>3006</Cmd>  
				<Status>0</Status>   
			</Function> 
			
			字段 1                 —  设置相机小时   
			    2                 —  设置相机分钟      
			    3                 —  设置相机秒钟  
	 *************************************************/
	public static String setMovieTime(String hour,String minute,String second) {
		
		
		// Joined the same way as the date: hour "9", minute "05", second "00" is sent as
		// "str=9-05-00".
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3006&str="+hour+"-"+minute+"-"+second);
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		
		return successResult;
	}
	/*************************************************
	function: 设定语言
	input: String mode
	output: string
	sample: 
			<Function>  
				<Cmd>3008</Cmd>  
				<Status>0</Status>   
			</Function>
			
			状态码      0  ：    串口屏下不支持该指令   
			           1  ：   串口屏下支持该指令
	 *************************************************/
	public static String setDeviceLanguage(String mode) {
		
		// Language index is sent as a parsed int inside the live-view pause.
		setStartLiveView(false);
		String	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3008&par="+Integer.valueOf(mode));
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		setStartLiveView(true);
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		
		return successResult;
	}
	/*************************************************
	function: 查询录影时间
	input: null
	output: string
	sample: 	
			00:01:00	 //表示已经录影1分钟
	 *************************************************/
	public static String qryRecTime(){
		
		
		// Returns the elapsed-time text from Value on Status "0"; otherwise returns null.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2016");
		if (result1 == null) {
			return null;
		}
		
		ParseResult result2 = Util.parseStringToParseResult(result1);
		
		if (result2.getStatus().equals("0")) {
			return result2.getValue();
		}
		
		return null;
	}
	
	/*************************************************
	function: 通过url获得文件信息
	input: String url
	output: string
	sample: 	
			HTTP 1.1 200 OK
			Content-Length: xxx    【0-2000】	——关系是Content-Length=（单位：KB）/100-1
			Content-Type: application/xml
			Connection: close
			
			{
					■<LIST>
						<File>
							■6A-21-03-02
							■8A-31-09-12
							■11:11:11
						</File>
					</LIST>
			}

	 *************************************************/
	public static String getFileInfoFromUrl(String url){
		
		
		String 	result1 = Util.parseCommandForFiveTimes(url+"?custom=1&cmd=4005");
		if (result1 == null) {
			return null;
		}
		
		// The file's info comes back from the parsed reply's string field once Status is "0".
		ParseResult result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		
		return result2.getString();
	}
	/*************************************************
	function: WiFi信号重置
	input: null
	output: void
	sample:
			<Function>  
				<Cmd>3018</Cmd>   
				<Status>0</Status>   
			</Function>
			
	 *************************************************/
	public static void netReConnect(){
		
		
		// Fire-and-forget: both the null and non-null reply paths just return, so the caller
		// learns nothing about the outcome.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3018");
		if (result1 == null) {
			return;
		}
		
		return;
	}
	/*************************************************
	function: 删除最后一次上传文件名
	input: null
	output: string
	sample: 
			<Function>  
				<Cmd>3023</Cmd>   
				<Status>0</Status>   
			</Function>
			
	 *************************************************/
	public static String netRemoveLast(){
		
		
		// Status-only command following the usual success/null rule.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3023");
		if (result1 == null) {
			return null;
		}
		
		ParseResult result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		
		return successResult;
	}
	/*************************************************
	function: 查询菜单结构
	input: null 
	output: TreeMap
	sample:
		HTTP 1.1 200 OK
			{
			 <LIST>
			  	<Item>
				    <Cmd>1001</Cmd>
				    <MenuList>
				      <Option><Index>0</Index><Id>1001</Id></Option>
				      <Option><Index>1</Index><Id>1002</Id></Option>
				      <Option><Index>2</Index><Id>1003</Id></Option>
				    </MenuList>
				</Item>
				<Item>
				    <Cmd>2004</Cmd>
				    <MenuList>
				      <Option><Index>0</Index><Id>1001</Id></Option>
				    </MenuList>
				</Item>
			</LIST>
			}
			
			1 - map <cmd, SortedMap<index命令, id命令> >
		
				
	 *************************************************/
	public static TreeMap qryMenuItemList(){
		
		
		// The str argument is a fixed literal that is always sent with this menu query.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3031&str=11223344");
		if (result1 == null) {
			return null;
		}
		
		// Outer map keyed by each Item's Cmd text. Each value is an inner TreeMap from padded
		// index to option Id.
		TreeMap  dic = new TreeMap();
		try {
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			DocumentBuilder builder=factory.newDocumentBuilder();
			StringReader sr=new StringReader(result1);
			InputSource is=new InputSource(sr);
			Document document=builder.parse(is);
			// Each Item element becomes one entry in the outer map, in document order.
			NodeList 	Menu_NodeList =document.getElementsByTagName("Item");
			
			if(Menu_NodeList.getLength()>0){
			for(int i=0;i<Menu_NodeList.getLength();i++){
				// A fresh inner map per Item keeps options from different commands apart.
				TreeMap sortedDic = new TreeMap();
				Node 	Menu_Node=Menu_NodeList.item(i);
				Element Menu_element=(Element) Menu_Node;
//如果是多条记录循环
				NodeList 	MenuList_NodeList=Menu_element.getElementsByTagName("MenuList");
				// Options from every MenuList under one Item go into the same inner map, so a
				// repeated index overwrites the earlier Id.
				if(MenuList_NodeList.getLength()>0){
				for(int j=0;j<MenuList_NodeList.getLength();j++){
					Node 		MenuList_Node=MenuList_NodeList.item(j);
					Element 	MenuList_element=(Element) MenuList_Node;
					
					
					// The Option count only bounds the loop. Index and Id are then taken as the
					// k-th such elements under the MenuList, so they pair up by position.
					NodeList Option_NodeList= MenuList_element.getElementsByTagName("Option");
					
					if(Option_NodeList.getLength()>0){
					for(int k=0;k<Option_NodeList.getLength();k++){
						// 索引补齐为两位，保证排序正确
						if (Integer.valueOf(MenuList_element.getElementsByTagName("Index").item(k).getTextContent()).intValue() >= 10) {
							sortedDic.put(MenuList_element.getElementsByTagName("Index").item(k).getTextContent(), MenuList_element.getElementsByTagName("Id").item(k).getTextContent());
						} else {
							sortedDic.put("0"+MenuList_element.getElementsByTagName("Index").item(k).getTextContent(), MenuList_element.getElementsByTagName("Id").item(k).getTextContent());
						}
					}
					}
					
				}
				}
			
			
				// The key is the i-th Cmd element in the whole document, which matches Item i only
				// when each Item holds exactly one Cmd and no Cmd appears elsewhere.
				dic.put(document.getElementsByTagName("Cmd").item(i).getTextContent(), sortedDic);
				
			}
			}
			return dic;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/*************************************************
	function: 查询是否连接上APP
	input: null 
	output: string
	sample:
		HTTP 1.1 200 OK
			{
				■<Function>
				■	 <Cmd>3016</Cmd>
			    ■		 <Status>0</Status> 		——0：APP与设备连接正常   
	 			■  </Function>
	 			
			   
			}
		
				
	 *************************************************/
	public static String devHeartBeat(){
		
		// Uses this class's own httpGetFiveTimes, with its 1 s connect and 2 s read timeouts,
		// instead of the Util helper the other commands use.
		String 	result1 = httpGetFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3016");
		
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		// Three outcomes: "success" for Status "0", the raw status text for any other status, and
		// null when there is no reply or the reply has no Status.
		if (result2.getStatus() != null) {
			if (result2.getStatus().equals("0")) {
                return successResult;
            }else {
            	return result2.getStatus();
            }
	    }
		
		return null;
}
	/*************************************************
	function: 保存所有菜单选项到nand  flash
	input: null 
	output: string
	sample:
			{
				■<Function>
				■	 <Cmd>3021</Cmd>   ——命令字
	 			■   <Status>0</Status>——0：操作成功
	 			■  </Function>
	 			
			   
			}
		
				
	 *************************************************/
	public static String devSaveAllSettings(){
		
		
		// Same save command as saveMenuInformation, written with a positive Status test instead of
		// a negative one.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3021");
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		if (result2.getStatus().equals("0")) {
			return successResult;
	    }
		return null;
}
	/*************************************************
	function: 获取APP端固件升级的URL
	input: null 
	output: string
	sample:
			{
			∙   <Function>  
				∙<Cmd>3026</Cmd>     
				∙<Status>0</Status>          
				∙<Msg>http://firmware.example</Msgl> 
				∙</Function>
	 			
	 			   
			}
		
				
	 *************************************************/	
	public static String devQryFWUploadURL(){
		
		
		// The upgrade URL comes back from the parsed reply's string field when Status is "0".
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3026");
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		
		return result2.getString();
}
	/*************************************************
	function: 命令串口屏执行固件升级
	input: null 
	output: string
	sample:
			{
			∙   <Function>  
				∙<Cmd>3013</Cmd>     
				∙<Status>0</Status>      
				∙</Function>
	 			
	 			   
			}
		
				
	 *************************************************/
	public static String devExeFWUpdate(){
		
		
		// Status-only trigger for the firmware update.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3013");
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		
		return successResult;
}
	/*************************************************
	function: 查询TV端输出信号能力
	input: null 
	output: string
	sample:
			{
			∙   <Function>  
				∙<Cmd>3022</Cmd>     
				∙<Status>0</Status>      
				∙<Value>NTSC</Value>_01
				∙</Function>
	 			
	 			   											
	 		▪  字段   0     —— NTSC 
	 						1     —— PAL 
	 						2     —— HDMI 
			}
		
				
	 *************************************************/
	public static String qryDeviceCapForTVOut(){
		
		
		// Output-capability query.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3022");
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		// The Value field is returned without checking Status.
		return result2.getValue();
}
	
	/*************************************************
	function: 通过长连接发送HB，失败时回调
	input: null 
	 *************************************************/
	public static void sendSockectHB() {
		// Writes a fixed text on the notification socket. Before initNotifySocket has connected,
		// notifySocket is null and the call lands in the catch block below.
		try {
			OutputStream socketWriter = notifySocket.getOutputStream();
			String heartBeat = "send SockectHB";
			socketWriter.write(heartBeat.getBytes());
			socketWriter.flush();
		} catch (Exception e) {
			// Any write failure, including a null socket, is reported through the model registered
			// with setHBCallback.
			hbModel.onHBReturn();
			e.printStackTrace();
		}
	}
	
	/*************************************************
	function: 发送Socket，结果由Handler写入map
	input: null 
	output: Map
	 *************************************************/
	public static Map<String, String> sendSocket() {
		// Final so the anonymous handler below can fill it. The same map object is returned to the
		// caller.
		final Map<String, String> map = new HashMap<String, String>();
		
		// A no-argument Android Handler binds to the calling thread's Looper, so this method must
		// run on a thread that has one, such as the main thread.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==ClientThread.MSG_REPLY){
		                  
					// Only MSG_REPLY messages are handled. The Status and Cmd tags are pulled from
					// the reply text, and each one is stored only when found.
					String result = msg.obj.toString();
					String status  = Util.parse(result, "Status");
					if (status != null) {
						map.put("Status", status);
					}else {
						Log.e("返回值", "status=NULL");
					}
					
					String cmd  = Util.parse(result, "Cmd");
					if (cmd != null) {
						map.put("Cmd", cmd);
						Log.e("MAP", map.toString());
					}else {
						Log.e("返回值", "cmd=NULL");
					}
            }
		}
			
		};
		//开启线程
		mCT = new ClientThread(mHandler);
		// The client runs on its own thread, so replies reach the map later through the handler
		// and not during this call.
		new Thread(mCT).start();
		// Returns null if the map already holds entries at this point; otherwise it returns the
		// map the handler will fill.
		if (map.size() > 0) {
			return null;
		}else {
			return map;
		}
		
	}
	
	
	
	
	// reconnect the WIFI
	protected static void reconnectWIFI() {

		// Same reconnect command (3018) as netReConnect, with the reply ignored. It is called
		// after SSID and password changes.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3018");
		if (result1 == null) {
			return;}
	}
	/*************************************************
	function: 串流影像开关
	input: boolean mode
	output: string
	sample:
		<Function>  
			<Cmd>2015</Cmd>   
			<Status>0</Status>   
		</Function> 
		
		Status  - - 错误码 0 - 成功 1.88 - - 失败
						
	 *************************************************/
	protected static String setStartLiveView(boolean mode){
	
		String 	result1 ;
		// false sends par=0 and true sends par=1. The setters call this in pairs to pause the
		// stream during a change.
		if (!mode) {
			result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2015&par=0");
		}else {
			result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2015&par=1");
		}
		
		if (result1 == null) {
			return null;
		}
		
		// Gives "success" for Status "0"; every caller shown ignores the return value.
		ParseResult result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		
		return successResult;
	}
	// -----------私有方法-----------
	private static Map parseLiveViewLinks(String response){
		
	
		// Returns an empty map when the reply has no MovieLiveViewLink, and null only on a parse
		// or read failure.
		Map dictionary = new HashMap();
		try {
			DocumentBuilderFactory 	factory=DocumentBuilderFactory.newInstance();
			DocumentBuilder 		builder=factory.newDocumentBuilder();
			StringReader 			sr=new StringReader(response);
			InputSource 			is=new InputSource(sr);
			Document 				document=builder.parse(is);
			
			// Only the first LIST element is read; any later LIST is ignored.
			Node 	LIST_Node=document.getElementsByTagName("LIST").item(0);
//只取第一条记录
			
			Element LIST_element=(Element) LIST_Node;
							
				NodeList 	MovieLiveViewLink_NodeList =LIST_element.getElementsByTagName("MovieLiveViewLink");
				// The presence of a movie link is the only test. The photo link is then read from
				// its first occurrence as well.
				if(MovieLiveViewLink_NodeList.getLength()>0){
					dictionary.put("MovieLiveViewLink",LIST_element.getElementsByTagName("MovieLiveViewLink").item(0).getTextContent());
					dictionary.put("PhotoLiveViewLink",LIST_element.getElementsByTagName("PhotoLiveViewLink").item(0).getTextContent());
					}
				
				
		
		
		
		}catch(javax.xml.parsers.ParserConfigurationException 	e){
			e.printStackTrace();
			return null;
		}catch(SAXException e){
			e.printStackTrace();
			return null;
		}catch(IOException e){
			e.printStackTrace();
			return null;
		}
		
		
		return dictionary;
	
	
	
	
	
}
	//--------------------------------------------------------------------------------------
	public static String httpGet(String urlStr) { 
		
		// Plain blocking GET. Any exception, including a timeout, is printed and turned into null.
		String returnStr = null; 
		HttpGet httpRequest = new HttpGet(urlStr); 
		try { 
		 	BasicHttpParams httpParameters = new BasicHttpParams(); 
			// Connect timeout of 1000 ms and read timeout of 2000 ms bound how long each attempt
			// can hang on an unresponsive device.
			HttpConnectionParams.setConnectionTimeout(httpParameters,1000); 
			HttpConnectionParams.setSoTimeout(httpParameters, 2000); 
			// 创建 HttpClient 对象 
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters); 
			HttpResponse httpResponse = httpclient.execute(httpRequest); 
		 	HttpEntity 	httpEntity=httpResponse.getEntity(); 
			if (httpEntity!= null){ 
				// UTF-8 is the fallback charset when the response names none. A response without a
				// body returns null.
				returnStr=EntityUtils.toString(httpEntity, "UTF-8"); 
			}
			// The HTTP status code is not examined, so any response that has a body, even an error
			// page, is returned as text.
			return returnStr; 
		}  
		catch (Exception e) { 
			e.printStackTrace();	return null; 
		} 
	} 
	
	public static String httpGetFiveTimes(String url) {
		String returns = null;
		// Up to five back-to-back attempts with no pause between them. With the timeouts above, a
		// device that accepts connections but never answers costs roughly 3 s per attempt, or
		// about 15 s in total.
		for (int i = 0; i < 5; i++) {
			returns = httpGet(url);
			if (returns != null) {
				return returns;
			}
		}
		// Reached only when all five attempts returned null.
		return returns;
	}

	
	protected static Bitmap getScreenImageFromURL(String urlString) {
		
		HttpURLConnection httpURLConnection = null;
		try {
			URL myFileUrl = new URL(urlString);
			httpURLConnection = (HttpURLConnection) myFileUrl.openConnection(); // 建立URL连接
			// Only HTTP 200 is decoded; any other code falls through to the null return at the
			// end.
			if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

				InputStream inputStream = httpURLConnection.getInputStream(); // 读取数据二进制流

				if (inputStream != null) {

					// The bitmap is fully decoded before the finally block runs, so disconnecting
					// there does not cut the stream short. BitmapFactory returns null for data it
					// cannot decode.
					return BitmapFactory.decodeStream(inputStream);
				}

			}

		} catch (Exception e) {
			// Handle exceptions
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			Log.e("getThumbImageFromURL", "Error downloading image from " + urlString);
		} finally {

			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		return null;
	}
	
	public static Bitmap getThumbnailImageFromURL(String urlString) {
		// Appends the thumbnail command straight onto the file URL, so that URL must not already
		// carry a query string. This client is created without explicit timeouts.
		HttpGet 		httpRequest = new HttpGet(urlString+"?custom=1&cmd=4001");
		DefaultHttpClient 		defaultHttpClient = new DefaultHttpClient(); 
		try { 
			HttpResponse 		httpResponse = defaultHttpClient.execute(httpRequest); 
			HttpEntity 			httpEntity = httpResponse.getEntity(); 
			InputStream 		inputStream = httpEntity.getContent(); 
			if (inputStream != null) { 
				return BitmapFactory.decodeStream(inputStream);
			} 
			else { 
				return null; 
			} 
		} catch (ClientProtocolException e) { 
			e.printStackTrace();
			return null; 
		} catch (IOException e) { 
			e.printStackTrace(); 
			return null;
		} finally {
			// The connection manager is shut down on every exit path; decoding has already
			// finished when the return value is produced.
			defaultHttpClient.getConnectionManager().shutdown();
		}
	}
	
    /*************************************************
	function: 设置APP和产品为局端对接模式
	input: boolean mode 	YES--局端模式     NO--网点对网点模式
	output: String
	sample: 
			<Function> 
				<Cmd>3033</Cmd>  
				<Status>0</Status>   
			</Function>
			
			字段     网点对网点模式
               	局端模式   
	 *************************************************/
	public static String set_station_mode(boolean mode) {
		
		String 	result1 ;
		// true sends par=1 and false sends par=0.
		if (mode) {
			result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3033&par=1");
		}else {
			result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3033&par=0");
		}
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		return successResult;
	}
	/*************************************************
	function: 设置以太网1模式下的连接SSID和密码
	input: String ssid, String password
	output: string
	sample: 
			<Function> 
				<Cmd>3032</Cmd>  
				<Status>0</Status>   
			</Function>
			
			字段      ssid                        ——设置ssid
                password                ——设置premary kay
	 *************************************************/
	public static String send_hotspot_ssid_pwd(String ssid, String password) {
		
		
		// Each part is encoded separately, so a colon inside the SSID or password becomes %3A and
		// the literal ":" between them is the only real separator.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3032&str="+Uri.encode(ssid) +":"+Uri.encode(password));
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		return successResult;
	}
	
	public static Map get_liveView_FMT(){
		
		
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=2019");
		if (result1 == null) {
			return null;
		}
		
		// The live-view XML is parsed only when the reply contains the MovieLiveViewLink word; any
		// other reply gives null.
		if (Util.isContainExactWord(result1, "MovieLiveViewLink")) {
			return parseLiveViewLinks(result1);
		}
		return null;
	}
	
	/*************************************************
	function: 设置视频阻塞等级
	input: int Level  0 ~ 3
	 *************************************************/
	public static void setVideoBlockLevel(int Level){
		
		// Maps the level index to the stored value: 0 stores 60, 1 stores 2, 2 stores 1 and 3
		// stores 0.
		switch (Level) {
		case 0:
			videoBlockLevel = 60;	
			break;
		case 1:
			videoBlockLevel = 2;
			break;
		case 2:
			videoBlockLevel = 1;
			break;
		case 3:
			videoBlockLevel = 0;
			break;

		// Levels outside 0 to 3 leave the previous value unchanged.
		default:
			break;
		}
		
		
	}
	/*************************************************
	function: 查询工作模式
	input: 
	sample:
		<Function>
			<Cmd>3037</Cmd>
			<Status>0</Status>
			<Mode>Movie/Photo</Mode>
		</Function>
	 *************************************************/
	public static String qryMode(){
		
		// Returns the mode text from Value on Status "0".
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3037");
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		return result2.getValue();
	}
	/*************************************************
	function: 查询工作状态
	input:
		输入字段： 空
	sample:
		<Function>
			<Cmd>3002</Cmd>
			<Status>0</Status>
			<PhotoNum>xx </PhotoNum>  ←当前图片数量
			<ShortMovieNum>xx</ShortMovieNum>  ←当前短视频数量  
			<LongMovieNum>xx</LongMovieNum>  　←当前长视频数量
			<RecTime>xx</RecTime>  　←当前录影时间
			<SDStatus>1</SDStatus>  	　←SD卡状态：0正常，1未插入，2 bad block，3其他故障
			<UpdateStatus>0</UpdateStatus> ←软件升级状态：0正常，1有版本更新
			<RecStatus>0</RecStatus>  　← 当前录影状态：0 - 等待状态 1 - 录影开始 2 - 录影中止 3 - 录影中 
		</Function>
	 *************************************************/
	public static String qryStatus(){
		
		// The raw reply is returned unparsed, so the caller extracts the counters and status tags
		// itself.
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3002");
		if (result1 == null) {
			return null;
		}

		return result1;
	}
	/**************************************************
	function: 设置HB回调
	input: 
	sample: 
	 *************************************************/
	public static void setHBCallback(SocketHBModel hbM){
		// Must be set before any sendSockectHB call that could fail, because the failure path
		// calls straight into this model.
		hbModel = hbM;
	}
	/*************************************************
	function: 打开APP会话
	sample:
		<Function>  
			<Cmd>3035</Cmd>   
			<Status>0</Status>   
		</Function>
	 *************************************************/
	public static String devAPPSessionOpen() {
		
		
		String 	result1 = Util.parseCommandForFiveTimes("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3035");
		if (result1 == null) {
			return null;
		}
		
		ParseResult 	result2 = Util.parseStringToParseResult(result1);
		
		if (!result2.getStatus().equals("0")) {
			return null;
		}
		return successResult;
	}
	
	/*************************************************
	function: 打开读事件 ： 手动调用此方法后需要自行关闭readthread线程
	input: 
	 *************************************************/
	public static void closeNotifySocket(){
		// Only clears the flag. The reader thread notices it on its next loop pass, then shuts
		// down and closes the socket itself.
		isListening = false;
	}
	public static void initNotifySocket(){
		// A second call while the flag is set does nothing, which keeps a single reader thread per
		// open connection.
		if (isListening) {
			//长连接已打开
		}else{
			Log.e("qqq","isListen == false");
			// The flag is set before the thread starts, so a repeat call made right after this one
			// already sees it.
			isListening = true;
		//长链接未打开
		Runnable readRunnable = new Runnable() {
			
			@Override
			public void run() {
				// Each read takes at most 1024 bytes, and each read is handled as one complete
				// message.
				byte[] receiveData = new byte[1024];
				try {
					// Connects to the same device IP as the HTTP commands, on port 3333.
					notifySocket = new Socket(Util.getDeciceIP(), 3333);
				} catch (IOException e2) {
					// 返回失败----错误描述
					if (notifyHandler != null) {
						// Connection failure is reported as a what=1 message whose obj is an error
						// text, the same code that normal status messages use.
						Message msg = notifyHandler.obtainMessage(1, "WIFI已断开,请重新连接!");
						Log.e("logan_tag", "WIFI已断开,请重新连接");
						notifyHandler.sendMessage(msg);
					}
					e2.printStackTrace();
					// Clearing the flag on failure lets a later initNotifySocket call try again.
					isListening = false;
					return;
				}
				try {
					// Only a hint to the socket; failure to apply it is printed and does not stop
					// the reader.
					notifySocket.setSendBufferSize(20);
				} catch (SocketException e1) {
					e1.printStackTrace();
				}
				int receiveLength;
				try {
					InputStream is = notifySocket.getInputStream();
					// Loops while isListening is true and polls available() without sleeping, so
					// the thread keeps spinning between messages.
					while (isListening) {
						if (is.available() <= 0) {
							continue;
						}
						// read can return fewer bytes than the buffer holds; only the bytes
						// actually read are turned into text.
						receiveLength = is.read(receiveData);
						String resultFromAC = new String(receiveData, 0, receiveLength);
						Log.e("asdf", "回复"+resultFromAC);
						if(notifyHandler != null){
							// Messages containing the word AutoTest are reduced to their Par
							// values; all others are reduced to their Status, and both are sent as
							// what=1.
							if (Util.isContainExactWord(resultFromAC, "AutoTest")) {
								String type = parseFunctionCommand(resultFromAC);
								Message msg = notifyHandler.obtainMessage(1, type);
								notifyHandler.sendMessage(msg);
							}
							else {
								ParseResult result = Util.parseStringToParseResult(resultFromAC);
								// A message with no Status ends the loop and goes straight to the
								// teardown below.
								if (result.getStatus()  == null) {
									break;	
								}
								Message msg = notifyHandler.obtainMessage(1, result.getStatus());
								notifyHandler.sendMessage(msg);
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 断开连接
				try {
					// Both directions are shut down before the streams and the socket are closed.
					notifySocket.shutdownInput();
					notifySocket.shutdownOutput();
					InputStream reader = notifySocket.getInputStream();
					OutputStream writer = notifySocket.getOutputStream();
					reader.close();
					writer.close();
					notifySocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.e("qqq", notifySocket.isClosed()+" asdf");
			}
		};
		// 启动线程
		new Thread(readRunnable).start();
	    }
	}
	
	public static void setNotifyHandler(Handler h){
		// The handler receives every message the reader thread posts, each with what set to 1.
		notifyHandler = h;
	}
	/*************************************************
	function: 长链接命令格式解析
	input: String response
	sample:
		<Custom>  
		<Status>1001</Status>  
			<Function> 
				<Cmd>1002</Cmd>  
				<Par1>01</Par1>    
			</Function>
			<Function>  
				<Cmd>1001</Cmd>  
				<DisplayMode>Hide</DisplayMode>  
				<Msg>Take Photo</Msg> 
			</Function>
			 
		</Custom>
			←　相机映相模式←
			01 — 标准（4：3）摄影模式 
			02 — 广角摄影模式 
			03 — 全景生成构图摄影模式
	 *************************************************/
	private static String parseFunctionCommand(String response){
		
		
			// Null input returns null before any parsing takes place.
			if (response == null) {
				return null;
			}
			
			try {
				DocumentBuilderFactory 	factory=DocumentBuilderFactory.newInstance();
				DocumentBuilder 		builder=factory.newDocumentBuilder();
				StringReader 			sr=new StringReader(response);
				InputSource 			is=new InputSource(sr);
				Document 				document=builder.parse(is);
				
				// Each Function element found anywhere in the reply contributes its parameters in
				// document order.
				NodeList 	Function_NodeList =document.getElementsByTagName("Function");
				// Starts empty, so a reply with no Par1 or Par2 returns "".
				String value = "";
				
				
				for (int i = 0; i < Function_NodeList.getLength(); i++) {
					
					Node spmNode = Function_NodeList.item(i);   
				     switch(spmNode.getNodeType())       {            
				     case Node.ELEMENT_NODE:              
				    	 
				    	 Element Function_element=(Element) spmNode;
						 
						 
					     // Par1 text is appended with no separator, so two Functions carrying Par1
					     // "01" and "02" produce "0102".
					     if((Function_element.getElementsByTagName("Par1").item(0)) != null){
					     
					    	 value += Function_element.getElementsByTagName("Par1").item(0).getTextContent();
					     }
					
					     if((Function_element.getElementsByTagName("Par2").item(0)) != null){
									 
					    	 // An "&" precedes each Par2, so Par1 "01" with Par2 "03" in the same
					    	 // Function produces "01&03".
					    	 value += "&";
					    	 value += Function_element.getElementsByTagName("Par2").item(0).getTextContent();
					     }
					    
				      
				     }
				     
			} 
				
				// Returns the concatenated parameters; a parser setup, XML or read failure returns
				// null instead.
				return value;
			
			}catch(javax.xml.parsers.ParserConfigurationException 	e){
				e.printStackTrace();
				return null;
			}catch(SAXException 									e){
				e.printStackTrace();
				return null;
			}catch(IOException e){
				e.printStackTrace();
				return null;
			}
						
	}
}
