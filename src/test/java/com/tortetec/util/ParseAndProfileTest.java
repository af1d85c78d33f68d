package com.tortetec.util;

import com.tortetec.example.AppTestBase;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** parseXmlFromUrl, ProfileItem's menu lists, and the word and XML rules the parsers rest on. */
public class ParseAndProfileTest extends AppTestBase {

    @Test
    public void parseDataFillsCmdAndStatusFromTheReply() {
        parseXmlFromUrl saved = new parseXmlFromUrl();
        saved.parseData("http://127.0.0.1/?custom=1&cmd=3021");
        assertEquals(3021, saved.getCmd());
        assertEquals("0", saved.getStatus());
        parseXmlFromUrl unknown = new parseXmlFromUrl();
        unknown.parseData("http://127.0.0.1/?custom=1&cmd=9999");
        assertEquals(9999, unknown.getCmd());
        assertEquals("-256", unknown.getStatus());
    }

    private static void clearProfileLists() throws Exception {
        for (Field f : ProfileItem.class.getFields()) {
            ((List) f.get(null)).clear();
        }
    }

    @Test
    public void profileItemTurnsTheMenuIntoDisplayAndIndexLists() throws Exception {
        camera.set("menu.2003", "OFF,1MIN,3MIN,5MIN,10MIN");
        clearProfileLists();
        try {
            new ProfileItem();
            assertEquals(Arrays.asList("OFF", "1 Minutes", "3 Minutes", "5 Minutes", "10 Minutes"), ProfileItem.list_cyclic_rec);
            assertEquals(Arrays.asList("00", "01", "02", "03", "04"), ProfileItem.list_cyclic_rec_index);
            assertEquals(Arrays.asList("12M", "8M", "5M"), ProfileItem.list_capturesize);
            assertEquals(Arrays.asList("OFF", "Level 1 (Low)", "Level 2", "Level 3"), ProfileItem.list_MOVIE_PARK);
            assertEquals(Arrays.asList("OFF", "LOW", "HIGH"), ProfileItem.list_red_light);
        } finally {
            clearProfileLists();
        }
    }

    @Test
    public void exactWordsAndBodiesThatAreNotXml() {
        assertTrue(Util.isContainExactWord("<Status>AutoTest</Status>", "AutoTest"));
        assertFalse(Util.isContainExactWord("<Status>AutoTesting</Status>", "AutoTest"));
        assertFalse(Util.isContainExactWord("<MyMovieLiveViewLink>", "MovieLiveViewLink"));
        assertNull(XmlPullParseUtil.parse("<Function><Data0>1e1450</Data1></Function>"));
        assertNull(XmlPullParseUtil.parse("502 Bad Gateway"));
        assertNull(XmlPullParseUtil.parse(null));
    }
}
