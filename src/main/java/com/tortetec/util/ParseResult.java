/*
 * Parses one device XML reply in a single pull-parser pass into fields that callers read through
 * getters. Scalar tags (Status, Value, Msg, SSID, Passphrase) keep their first text, and
 * Cmd/Status pairs fill an ordered map. The Id and first PixDims inside each Option fill two
 * lists, and NAME inside each File fills the file list. The flags inOption and inFile tie child
 * tags to their parent element, and pendingCmd links a Cmd to the next Status. A parse error is
 * logged and ends the pass, keeping whatever was set so far.
 */
package com.tortetec.util;

import android.util.Log;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 设备 XML 回复的解析结果，由 Util.parseStringToParseResult 生成。
 * 不是 XML 的文本得到的对象，各字段都为 null。
 */
public class ParseResult {
    private static final String TAG = "ParseResult";

    private String status;
    private String value;
    private String msg;
    private String ssid;
    private String passphrase;
    // 3014：每个 Cmd 与其后的 Status 配对，按文档顺序
    private Map<String, String> deviceStatusMap;
    // 3030：每个 Option 的 Id 和它的第一个 PixDims
    private ArrayList<String> recIndexList;
    /**
     * Lines up index by index with recIndexList only when each Option has one Id and at least one
     * PixDims; an Option without PixDims adds an Id but no info.
     */
    private ArrayList<String> recInfoList;
    // 3015：每个 File 的 NAME
    private ArrayList<String> fileNameList;

    /**
     * Package-private so that results come from Util.parseStringToParseResult; the whole parse
     * runs in the constructor.
     */
    ParseResult(String xml) {
        parse(xml);
    }

    private void parse(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // Holds the last Cmd text until a Status consumes it; a second Cmd before any Status
            // replaces it.
            String pendingCmd = null;
            boolean inOption = false;
            // Reset at each Option start, so only that Option's first PixDims is recorded.
            boolean optionHasPixDims = false;
            boolean inFile = false;
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    // The lists are created on the first start tag of any name, so XML with a root
                    // element gives non-null lists, possibly empty.
                    if (deviceStatusMap == null) {
                        // 有根元素才建立列表
                        deviceStatusMap = new LinkedHashMap<String, String>();
                        recIndexList = new ArrayList<String>();
                        recInfoList = new ArrayList<String>();
                        fileNameList = new ArrayList<String>();
                    }
                    String name = parser.getName();
                    if ("Option".equals(name)) {
                        inOption = true;
                        optionHasPixDims = false;
                    } else if ("File".equals(name)) {
                        inFile = true;
                    } else if ("Cmd".equals(name)) {
                        // nextText leaves the parser on the matching end tag and next() then moves
                        // past it, so the END_TAG branch below never sees Cmd, Status or the other
                        // text tags.
                        pendingCmd = parser.nextText();
                    } else if ("Status".equals(name)) {
                        // Each Status is used twice: the first one anywhere becomes status, and
                        // any Status following a Cmd also goes into the map. For example, Cmd
                        // 3014, Status 0, Cmd 2002, Status 1 gives status "0" and the map {3014=0,
                        // 2002=1}.
                        String text = parser.nextText();
                        if (status == null) {
                            status = text;
                        }
                        if (pendingCmd != null) {
                            // A later pair with the same Cmd replaces the value but keeps the
                            // first insertion position, as LinkedHashMap does.
                            deviceStatusMap.put(pendingCmd, text);
                            pendingCmd = null;
                        }
                    } else if ("Value".equals(name)) {
                        String text = parser.nextText();
                        if (value == null) {
                            value = text;
                        }
                    } else if ("Msg".equals(name)) {
                        String text = parser.nextText();
                        if (msg == null) {
                            msg = text;
                        }
                    } else if ("SSID".equals(name)) {
                        String text = parser.nextText();
                        if (ssid == null) {
                            ssid = text;
                        }
                    } else if ("Passphrase".equals(name)) {
                        String text = parser.nextText();
                        if (passphrase == null) {
                            passphrase = text;
                        }
                    } else if ("Id".equals(name) && inOption) {
                        recIndexList.add(parser.nextText());
                    } else if ("PixDims".equals(name) && inOption) {
                        String text = parser.nextText();
                        if (!optionHasPixDims) {
                            recInfoList.add(text);
                            optionHasPixDims = true;
                        }
                    } else if ("NAME".equals(name) && inFile) {
                        fileNameList.add(parser.nextText());
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    // Only Option and File end tags matter here; closing them stops child tags
                    // from being counted.
                    if ("Option".equals(parser.getName())) {
                        inOption = false;
                    } else if ("File".equals(parser.getName())) {
                        inFile = false;
                    }
                }
                // next() also reports TEXT and other events, which pass through this loop
                // untouched.
                type = parser.next();
            }
        } catch (Exception e) {
            // 不是 XML（或 XML 不完整）：已读到的字段保留，其余为 null
            Log.e(TAG, "parse: " + e);
        }
    }

    public String getStatus() {
        return status;
    }

    public String getValue() {
        return value;
    }

    /**
     * Msg 的文本，例如 3012 的固件版本。
     */
    public String getString() {
        return msg;
    }

    public String getSSID() {
        return ssid;
    }

    public String getPASSPHRASE() {
        return passphrase;
    }

    /**
     * Null when the text had no start tag, or when parsing failed before the first one.
     */
    public Map<String, String> getDeviceStatusMap() {
        return deviceStatusMap;
    }

    public ArrayList<String> getRecIndexList() {
        return recIndexList;
    }

    public ArrayList<String> getRecInfoList() {
        return recInfoList;
    }

    public ArrayList<String> getFileNameList() {
        return fileNameList;
    }

    @Override
    public String toString() {
        return "ParseResult{status=" + status + ", value=" + value + ", msg=" + msg
                + ", recIndexList=" + recIndexList + ", recInfoList=" + recInfoList
                + ", deviceStatusMap=" + deviceStatusMap + "}";
    }
}
