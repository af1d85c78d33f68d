/*
 * Fetches an XML document over HTTP GET and copies the text of its Cmd and Status elements into
 * fields, which callers read afterwards through the getters. Call parseData first; if the request
 * or parse fails, the fields keep their earlier values (0 and null if never set).
 */
package com.tortetec.util;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/*
* 用这个单独的类来完成XML的解析工作
*/

public class parseXmlFromUrl {
	
	private final String TAG = "parseXmlFromUrl";
	private int Cmd;
	private String Status;
	
	public int getCmd(){
		return Cmd;
	}
	
	public String getStatus(){
		return Status;
	}
	
	
	public void parseData(String urlXml){
		HttpURLConnection connection = null;
		try{
			URL url = new URL(urlXml);
			connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(2000);
			
			int responseCode = connection.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_OK){
				Log.e(TAG, "xml连接成功");
				
				InputStream in = connection.getInputStream();
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				
				int type = parser.getEventType();
				// Each Cmd or Status element overwrites its field, so when an element repeats, the
				// last one wins.
				while(type != XmlPullParser.END_DOCUMENT){
					Log.e(TAG, "xml开始解析");
					switch(type){
						case XmlPullParser.START_TAG:
							if("Cmd".equals(parser.getName())){
								// Non-numeric text throws NumberFormatException, which the catch
								// below swallows, stopping the parse with whatever fields were
								// already set.
								Cmd = Integer.valueOf(parser.nextText());
							}
							Log.e(TAG, String.valueOf(Cmd));
							if("Status".equals(parser.getName())){
								Status = parser.nextText();
							}
							break;
					}
					type = parser.next();
				}
			}
			else{
				Log.e(TAG, "网络连接失败");
			}
			
			connection.disconnect();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(connection != null){
				connection.disconnect();
			}
		}
	}
}
