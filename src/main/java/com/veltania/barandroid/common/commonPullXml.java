/*
 * Pulls the texts of the rc and rm elements out of a reply's XML and returns them in a map keyed
 * "rc" and "rm". pullInfo walks the pull parser's events once, from the first event to
 * END_DOCUMENT, and stores each matching element's text; InfoMap is the map it returns, and its
 * get hands back a String.
 */
package com.veltania.barandroid.common;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

/**
 * 解析返回报文中的 rc、rm
 */
public class commonPullXml {

    private static final String RC = "rc";

    private static final String RM = "rm";

    /**
     * 解析 rc、rm，结果以 "rc"、"rm" 为键；解析出错时保留出错前读到的内容
     */
    @SuppressWarnings("unchecked")
    public static InfoMap pullInfo(String xml) {
        InfoMap map = new InfoMap();
        XmlPullParser parser = Xml.newPullParser();
        try {
            // The bytes are UTF-8 and the parser is told the same encoding, so the two agree.
            ByteArrayInputStream input = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            parser.setInput(input, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (RC.equals(name)) {
                        // If rc appears twice, the later text overwrites the earlier. A reply with
                        // neither tag gives an empty map, not null.
                        map.put(RC, parser.nextText());
                    } else if (RM.equals(name)) {
                        map.put(RM, parser.nextText());
                    }
                }
                // nextText has already moved the parser to the end tag, so next() carries on after
                // the element.
                eventType = parser.next();
            }
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 值都是 String 的 Map。调用处有的当作 Map&lt;String, String&gt;，有的当作
     * Map&lt;String, Object&gt;，也有直接取 get("rc") 作为 String 的，
     * 所以这里不带类型参数，get 返回 String。
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static class InfoMap extends HashMap {

        @Override
        public String get(Object key) {
            return (String) super.get(key);
        }
    }
}
