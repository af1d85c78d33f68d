/*
 * Writes values into the camera's state and checks that each MiotoneModel query returns them in
 * the shape it parses into. Those shapes are plain strings, maps of XML fields, lists inside a
 * ParseResult and nested TreeMaps of menu items. The second test checks that the thumbnail and
 * screen-image calls decode the 16x16 picture the camera serves, and that the thumbnail request
 * adds cmd=4001 to the file path.
 */
package com.sz.miotone;

import android.graphics.Bitmap;

import com.tortetec.example.AppTestBase;
import com.tortetec.util.ParseResult;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import static com.sz.miotone.MiotoneModel.*;
import static org.junit.Assert.*;

/** MiotoneModel's queries answer what the camera's state holds; its images decode what it serves. */
public class QueriesTest extends AppTestBase {

    @Test
    public void queriesAnswerTheCameraState() {
        // Keys are command numbers, and each value is what the matching query returns below. For
        // example, 3019 set to "4" is what qryBatteryStatus answers.
        camera.set("3019", "4");
        camera.set("2016", "1");
        camera.set("3022", "2");
        camera.set("2002", "1");
        camera.set("3002", "3");
        camera.set("3026", "http://127.0.0.1/FW96658A.bin");
        // This sets the thirteen EV item texts for menu 2005 as one comma-separated list.
        camera.set("menu.2005", "-2.0,-1.7,-1.3,-1.0,-0.7,-0.3,0.0,+0.3,+0.7,+1.0,+1.3,+1.7,+2.0");

        // 3014: each Cmd paired with the Status after it
        Map status = qryDeviceStatus();
        assertEquals("0", status.get("3014"));
        assertEquals("1", status.get("2002"));
        // Values not set here, such as "1-0-0", come from the sample state file.
        assertEquals("1-0-0", status.get("3012"));

        assertEquals("4", qryBatteryStatus());
        assertEquals("3600", qryMaxRecSec());
        assertEquals("120", qryMaxPhotoNum());
        assertEquals("1-0-0", qryFWVersion());
        assertEquals("1", qryCardStatus());
        assertEquals("20971520", qryDiskSpace());
        assertEquals("1", qryRecTime());
        assertEquals("1", qryMode());
        assertEquals("2", qryDeviceCapForTVOut());
        assertEquals("http://127.0.0.1/FW96658A.bin", devQryFWUploadURL());
        // qryStatus returns the raw reply, so only a fragment is matched.
        assertTrue(qryStatus().contains("<Cmd>3002</Cmd><Status>0</Status><Value>3</Value>"));
        Map ssid = qrySSID();
        // The SSID map uses the lowercase keys ssid and passphrase.
        assertEquals("CARDV-STANDIN", ssid.get("ssid"));
        assertEquals("12345678", ssid.get("passphrase"));

        // 3030: each Option's Id and its first PixDims, not the current one
        ParseResult sizes = qryDeviceRecSizeList();
        assertEquals(Arrays.asList("0", "1", "2"), sizes.getRecIndexList());
        assertEquals(Arrays.asList("1920*1080", "1280*720", "640*360"), sizes.getRecInfoList());

        Map links = get_liveView_FMT();
        assertEquals("http://127.0.0.1:8192", links.get("MovieLiveViewLink"));
        assertEquals("http://127.0.0.1:8193", links.get("PhotoLiveViewLink"));
        assertEquals(Arrays.asList("2026_1212_080000.MP4", "2026_1212_081000.MP4", "2026_1212_082000.JPG"),
                getFileList().getFileNameList());
        assertEquals("2026_1212_081000.MP4", getFileInfoFromUrl("http://127.0.0.1/CARDV/MOVIE/2026_1212_081000.MP4"));

        // 3031: the i-th Item under the i-th Cmd, indexes padded to two digits so they sort
        TreeMap menu = qryMenuItemList();
        // The keys come out in string order because the map is a TreeMap.
        assertEquals("[1002, 2002, 2005, 8005, 8103, 8104, 8105, 8106]", menu.keySet().toString());
        assertEquals("{00=12M, 01=8M, 02=5M}", menu.get("1002").toString());
        TreeMap ev = (TreeMap) menu.get("2005");
        // Padding makes "10" sort after "09". Without it, "10" would fall between "1" and "2".
        assertEquals("[00, 01, 02, 03, 04, 05, 06, 07, 08, 09, 10, 11, 12]", ev.keySet().toString());
        // Index 10 is the eleventh value, counting from -2.0 at 00 up to +1.3 at 10.
        assertEquals("+1.3", ev.get("10"));
    }

    @Test
    public void imagesDecodeThePictureTheCameraServes() {
        String file = "http://127.0.0.1/CARDV/MOVIE/2026_1212_080000.MP4";
        Bitmap thumbnail = getThumbnailImageFromURL(file);
        assertEquals("16x16", thumbnail.getWidth() + "x" + thumbnail.getHeight());
        // The thumbnail request is the file's path with ?cmd=4001 appended.
        assertTrue(camera.commands().contains("/CARDV/MOVIE/2026_1212_080000.MP4?cmd=4001"));

        // This URL already carries its query, and the screen image is fetched from it as given.
        Bitmap screen = getScreenImageFromURL(file + "?custom=1&cmd=4001");
        assertEquals("16x16", screen.getWidth() + "x" + screen.getHeight());
    }
}
