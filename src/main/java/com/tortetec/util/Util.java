/*
 * Static helpers shared by the device command code. A command URL goes through
 * parseCommandForFiveTimes, which retries httpGet up to five times. The reply text is then handed
 * to parseStringToParseResult, parseStringToMap or parse, depending on what the caller needs. The
 * device IP and the command timeout are mutable statics read at call time, so a change affects
 * only later requests.
 */
package com.tortetec.util;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 * 与设备通信的公共方法：HTTP 命令、XML 解析、设备地址。
 */
public class Util {
    private static final String TAG = "Util";
    private static final String SDK_VERSION = "1.1.8";

    // 设备默认地址
    private static String deviceIP = "192.168.1.254";
    // 命令的连接/读取超时（毫秒）
    private static int wificmdTimeout = 3000;

    /**
     * 实时预览地址。默认值按默认地址拼出，连接后由 2019 命令的回复覆盖。
     */
    public static String movie_url = "rtsp://" + deviceIP + "/live";
    /**
     * Built once when the class loads, so a later setDeciceIP does not change it.
     */
    public static String photo_url = "http://" + deviceIP + "/live";

    public static String getDeciceIP() {
        return deviceIP;
    }

    /**
     * Does not rebuild movie_url or photo_url.
     */
    public static void setDeciceIP(String ip) {
        deviceIP = ip;
    }

    /**
     * Sets both the connect and read timeouts, in milliseconds, of later httpGet calls.
     */
    public static void setWificmdTimeout(int timeout) {
        wificmdTimeout = timeout;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * HTTP GET，最多尝试五次，返回第一次成功的回复内容；五次都失败返回 null。
     */
    public static String parseCommandForFiveTimes(String url) {
        // Each failed attempt can last up to the timeout; for example, five connect timeouts at
        // 3000 ms take 15 s, so call this off the main thread.
        for (int i = 0; i < 5; i++) {
            String result = httpGet(url);
            if (result != null) {
                return result;
            }
            Log.e(TAG, "command failed (" + (i + 1) + "/5): " + url);
        }
        return null;
    }

    private static String httpGet(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(wificmdTimeout);
            connection.setReadTimeout(wificmdTimeout);
            int responseCode = connection.getResponseCode();
            // Any status other than 200 counts as a failed attempt.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "response code " + responseCode + ": " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // Reply bytes are decoded as UTF-8 whatever the response headers say.
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "httpGet: " + e);
            return null;
        } finally {
            if (connection != null) {
                // disconnect runs on every path, including the error paths.
                connection.disconnect();
            }
        }
    }

    /**
     * Never returns null; text that cannot be parsed gives a ParseResult whose fields are null.
     */
    public static ParseResult parseStringToParseResult(String xml) {
        return new ParseResult(xml);
    }

    /**
     * 把每个叶子元素的标签名映射到它的文本，同名标签保留第一个。
     * 例如 1001 的回复得到 Cmd、Status、NAME、FPATH、FREEPICNUM。
     */
    public static Map parseStringToMap(String xml) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            String leafName = null;
            StringBuilder text = new StringBuilder();
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        // Each start tag clears the text buffer, so any text a parent holds before
                        // a child is discarded.
                        leafName = parser.getName();
                        text.setLength(0);
                        break;
                    case XmlPullParser.TEXT:
                        text.append(parser.getText());
                        break;
                    case XmlPullParser.END_TAG:
                        // 中间没有子元素的结束标签才是叶子元素
                        if (parser.getName().equals(leafName) && !map.containsKey(leafName)) {
                            // For repeated leaf names, the first occurrence wins.
                            map.put(leafName, text.toString());
                        }
                        leafName = null;
                        break;
                }
                type = parser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "parseStringToMap: " + e);
        }
        return map;
    }

    /**
     * 返回第一个 tag 标签的文本，没有该标签或不是 XML 时返回 null。
     */
    public static String parse(String xml, String tag) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                    // For example, parse("<r><v>1</v></r>", "v") returns "1"; the tag match is
                    // case-sensitive, and a tag with child elements makes nextText throw, so the
                    // result is null.
                    return parser.nextText();
                }
                type = parser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "parse " + tag + ": " + e);
        }
        return null;
    }

    /**
     * word 作为完整的词出现在 text 中（两边都是单词边界 \b）。
     */
    public static boolean isContainExactWord(String text, String word) {
        // Pattern.quote treats regex characters in word literally; for example, "on" matches in
        // "turn on now" but not in "online".
        String pattern = "\\b" + Pattern.quote(word) + "\\b";
        return Pattern.compile(pattern).matcher(text).find();
    }
}
