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

    /**
     * Treats every public field of ProfileItem as a static List. Clearing them and nulling itemMap
     * stops one test's menu from carrying into the next.
     */
    private static void clearProfileLists() throws Exception {
        for (Field f : ProfileItem.class.getFields()) {
            ((List) f.get(null)).clear();
        }
        ProfileItem.itemMap = null;
    }

    @Test
    public void profileItemTurnsTheMenuIntoDisplayAndIndexLists() throws Exception {
        camera.set("menu.2003", "OFF,1MIN,2MIN,3MIN,5MIN,10MIN");
        camera.set("menu.2011", "OFF,LOW,MED,HIGH,MAX");
        camera.set("menu.3007", "ON,1MIN,4MIN,10MIN");
        clearProfileLists();
        try {
            new ProfileItem();
            // a value without a label of its own is shown as it came, so labels and keys stay paired
            assertEquals(Arrays.asList("OFF", "1 Minutes", "2MIN", "3 Minutes", "5 Minutes", "10 Minutes"), ProfileItem.list_cyclic_rec);
            // Six options give the two-digit indexes 00 to 05.
            assertEquals(Arrays.asList("00", "01", "02", "03", "04", "05"), ProfileItem.list_cyclic_rec_index);
            assertEquals(Arrays.asList("OFF", "Low", "Medium", "High", "MAX"), ProfileItem.list_movie_gsensor_sens);
            assertEquals(Arrays.asList("Disable", "1 Minutes", "4MIN", "10 Minutes"), ProfileItem.list_auto_power_off);
            assertEquals(4, ProfileItem.list_auto_power_off_index.size());
            assertEquals(Arrays.asList("12M", "8M", "5M"), ProfileItem.list_capturesize);
            assertEquals(Arrays.asList("OFF", "Level 1 (Low)", "Level 2", "Level 3"), ProfileItem.list_MOVIE_PARK);
            assertEquals(Arrays.asList("OFF", "LOW", "HIGH"), ProfileItem.list_red_light);
        } finally {
            clearProfileLists();
        }
    }

    @Test
    public void theMenuIsAskedUntilItAnswersThenOnceWithoutPhotoSizes() throws Exception {
        camera.set("menu.1002", "");
        clearProfileLists();
        try {
            camera.stop();
            new ProfileItem(); // no answer: nothing is listed, and the next one asks again
            camera.start();
            new ProfileItem();
            new ProfileItem();
            // The attempt made while the camera was stopped never reached it, so the one counted
            // request comes from the first construction after start, and the second construction
            // asks nothing.
            assertEquals(1, camera.count("3031"));
            assertEquals(Arrays.asList("1080P", "720P", "WVGA"), ProfileItem.list_movie_rec_size);
        } finally {
            clearProfileLists();
        }
    }

    @Test
    public void exactWordsAndBodiesThatAreNotXml() {
        assertTrue(Util.isContainExactWord("<Status>AutoTest</Status>", "AutoTest"));
        // A word that is only part of a longer word does not count, as with AutoTest inside
        // AutoTesting or MovieLiveViewLink inside MyMovieLiveViewLink.
        assertFalse(Util.isContainExactWord("<Status>AutoTesting</Status>", "AutoTest"));
        assertFalse(Util.isContainExactWord("<MyMovieLiveViewLink>", "MovieLiveViewLink"));
        // Mismatched open and close tags, a plain-text error body and null all give null rather
        // than a partial result.
        assertNull(XmlPullParseUtil.parse("<Function><Data0>1e1450</Data1></Function>"));
        assertNull(XmlPullParseUtil.parse("502 Bad Gateway"));
        assertNull(XmlPullParseUtil.parse(null));
    }
}
