/*
 * Pulls the text of Data0..Data3 elements out of an XML string into a ParseResult01. The result
 * object is created at the first start tag, so XML whose elements include none of these four names
 * still gives an empty object. Input with no start tag gives null.
 */
package com.tortetec.util;

import android.util.Log;
import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * 用 pull 解析器读取胎压回复（8056/8057）。
 */
public class XmlPullParseUtil {
    private static final String TAG = "XmlPullParseUtil";

    /**
     * 返回 Data0..Data3；xml 为 null 或不是 XML 时返回 null。
     */
    public static ParseResult01 parse(String xml) {
        if (xml == null) {
            return null;
        }
        ParseResult01 result = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    // Created lazily, so a null return means no element was seen at all.
                    if (result == null) {
                        result = new ParseResult01();
                    }
                    String name = parser.getName();
                    // nextText reads the text inside the element. A later element with the same
                    // name overwrites the value set earlier.
                    if ("Data0".equals(name)) {
                        result.setData0(parser.nextText());
                    } else if ("Data1".equals(name)) {
                        result.setData1(parser.nextText());
                    } else if ("Data2".equals(name)) {
                        result.setData2(parser.nextText());
                    } else if ("Data3".equals(name)) {
                        result.setData3(parser.nextText());
                    }
                }
                type = parser.next();
            }
        } catch (Exception e) {
            // Any parse error throws away the fields read so far and makes the whole result null.
            Log.e("logan", "XmlPullParseUtil parse: " + e);
            return null;
        }
        return result;
    }
}
