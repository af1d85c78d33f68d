/*
 * Builds, once per process, the menu choices that the camera reports, and keeps them in static
 * lists shared by every ProfileItem. Creating an instance while list_capturesize is empty runs
 * get_pofile. That method asks MiotoneModel.qryMenuItemList for a map from menu id to a map of
 * option key to option value, walks every option, and appends it to the lists for its menu id.
 * Most menus get two parallel lists: display text, and the option key at the same position, so
 * entry i of one matches entry i of the other. Some camera codes are turned into readable text on
 * the way, and menu ids with no case in the switch are skipped.
 */
package com.tortetec.util;

import android.util.Log;

import com.sz.miotone.MiotoneModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * Holds no menu data of its own: everything lives in the public static lists below, so every
 * instance sees the same contents, and any caller can change them.
 */
public class ProfileItem {
    /**
     * Display texts for menu 1002, with the matching option keys at the same positions in
     * list_capturesize_index; each pair below follows the same pattern for its menu. Whether this
     * list is empty is also what the constructor checks before loading.
     */
    public static ArrayList<String> list_capturesize = new ArrayList<>();
    public static ArrayList<String> list_capturesize_index = new ArrayList<>();
    public static ArrayList<String> list_movie_rec_size = new ArrayList<>();
    public static ArrayList<String> list_movie_rec_size_index = new ArrayList<>();
    public static ArrayList<String> list_cyclic_rec = new ArrayList<>();
    public static ArrayList<String> list_cyclic_rec_index = new ArrayList<>();
    public static ArrayList<String> list_movie_hdr = new ArrayList<>();
    public static ArrayList<String> list_movie_hdr_index = new ArrayList<>();
    public static ArrayList<String> list_movie_ev = new ArrayList<>();
    public static ArrayList<String> list_movie_ev_index = new ArrayList<>();
    public static ArrayList<String> list_motion_det = new ArrayList<>();
    public static ArrayList<String> list_motion_det_index = new ArrayList<>();
    public static ArrayList<String> list_movie_audio = new ArrayList<>();
    public static ArrayList<String> list_movie_audio_index = new ArrayList<>();
    public static ArrayList<String> list_dateimprint = new ArrayList<>();
    public static ArrayList<String> list_dateimprint_index = new ArrayList<>();
    public static ArrayList<String> list_movie_gsensor_sens = new ArrayList<>();
    public static ArrayList<String> list_movie_gsensor_sens_index = new ArrayList<>();
    public static ArrayList<String> list_MOVIE_PARK = new ArrayList<>();
    public static ArrayList<String> list_MOVIE_PARK_index = new ArrayList<>();
    public static ArrayList<String> list_set_auto_recording = new ArrayList<>();
    public static ArrayList<String> list_set_auto_recording_index = new ArrayList<>();
    public static ArrayList<String> list_auto_power_off = new ArrayList<>();
    public static ArrayList<String> list_auto_power_off_index = new ArrayList<>();
    public static ArrayList<String> list_language = new ArrayList<>();
    public static ArrayList<String> list_language_index = new ArrayList<>();
    public static ArrayList<String> list_tvformat = new ArrayList<>();
    public static ArrayList<String> list_tvformat_index = new ArrayList<>();

    /**
     * These four lists hold only values and have no matching key lists. Each value passes through
     * string concatenation, so a null value would be stored as the text "null".
     */
    public static ArrayList<String> list_red_light = new ArrayList<>();
    public static ArrayList<String> list_show_mode = new ArrayList<>();
    public static ArrayList<String> list_brightness = new ArrayList<>();
    public static ArrayList<String> list_contrast = new ArrayList<>();
    String TAG = "ProfileItem";

    public ProfileItem() {

        // If the camera reports no 1002 menu, this list stays empty and each new instance calls
        // get_pofile again. By then itemMap is already set, so no new query is made and nothing is
        // appended; only the closing red-light log loop runs.
        if (list_capturesize.isEmpty()) {
            get_pofile();
        }
    }

    public ArrayList<String> get_auto_power_off_list(){
        return null;
    }

    /**
     * Static like the lists, so the camera is asked once, whichever menus it reports; it stays
     * null only while the query fails.
     */
    static TreeMap itemMap = null;

    /**
     * Fills the static lists from the camera's menu table. On success it keeps the table in
     * itemMap, which stops later calls from querying or appending again, so no list is filled
     * twice. On a null result it returns at once and leaves itemMap null, so the next construction
     * with an empty list tries again.
     */
    private void get_pofile() {
        if (itemMap == null) {
            itemMap = MiotoneModel.qryMenuItemList();
            if (itemMap == null) {
                // Returning here also skips the closing log loop, so a failed query logs nothing
                // from this method.
                return;
            }
            Set keys = itemMap.keySet();
            // The outer loop visits menu ids in the TreeMap's key order, and the inner loop visits
            // each menu's options in that inner map's key order, so each list follows the sorted
            // order of its option keys. Under natural String order, for example, key "10" would
            // come before "2".
            Iterator iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // Each outer value is taken to be a TreeMap of String keys to String values; the
                // casts throw ClassCastException if the camera model supplies any other type.
                TreeMap item = (TreeMap) itemMap.get(key);
                Set itemKeys = item.keySet();
                Iterator itemIterator = itemKeys.iterator();
                while (itemIterator.hasNext()) {
                    String itemKey = (String) itemIterator.next();
                    String itemvalue = (String) item.get(itemKey);
                    // Both lines log once per option, so a menu with three options has its id
                    // logged three times.
                    Log.i(TAG, "get_pofile key: " + key);
                    Log.i(TAG, "get_pofile value: " + itemvalue);
                    // keys are the camera's menu command ids
                    switch (key) {
                        case "1002":
                            list_capturesize.add(itemvalue);
                            list_capturesize_index.add(itemKey);
                            break;
                        case "2002":
                            list_movie_rec_size.add(itemvalue);
                            list_movie_rec_size_index.add(itemKey);
                            break;
                        case "2003":
                            // The camera's short codes are turned into display text, such as
                            // "1MIN" into "1 Minutes"; any other value is shown as it came. The
                            // option key is appended below whatever the value was.
                            switch (itemvalue) {
                                case "OFF":
                                    list_cyclic_rec.add("OFF");
                                    break;
                                case "1MIN":
                                    list_cyclic_rec.add("1 Minutes");
                                    break;
                                case "3MIN":
                                    list_cyclic_rec.add("3 Minutes");
                                    break;
                                case "5MIN":
                                    list_cyclic_rec.add("5 Minutes");
                                    break;
                                case "10MIN":
                                    list_cyclic_rec.add("10 Minutes");
                                    break;
                                default:
                                    list_cyclic_rec.add(itemvalue);
                                    break;
                            }

                            list_cyclic_rec_index.add(itemKey);
                            break;
                        case "2004":
                            list_movie_hdr.add(itemvalue);
                            list_movie_hdr_index.add(itemKey);
                            break;

                        case "2005":
                            list_movie_ev.add(itemvalue);
                            list_movie_ev_index.add(itemKey);
                            break;
                        case "2006":
                            list_motion_det.add(itemvalue);
                            list_motion_det_index.add(itemKey);
                            break;
                        case "2007":
                            list_movie_audio.add(itemvalue);
                            list_movie_audio_index.add(itemKey);
                            break;
                        case "2008":
                            list_dateimprint.add(itemvalue);
                            list_dateimprint_index.add(itemKey);
                            break;
                        case "2011":

                            // For menu 2011, "NO" is shown as "Not support" and level codes become
                            // words, so "MED" becomes "Medium"; other values pass through
                            // unchanged, and the key is still recorded so both lists keep the same
                            // length.
                            switch (itemvalue) {
                                case "NO":
                                    list_movie_gsensor_sens.add("Not support");
                                    break;
                                case "OFF":
                                    list_movie_gsensor_sens.add("OFF");
                                    break;
                                case "LOW":
                                    list_movie_gsensor_sens.add("Low");
                                    break;
                                case "MED":
                                    list_movie_gsensor_sens.add("Medium");
                                    break;
                                case "HIGH":
                                    list_movie_gsensor_sens.add("High");
                                    break;
                                default:
                                    list_movie_gsensor_sens.add(itemvalue);
                                    break;
                            }

                            list_movie_gsensor_sens_index.add(itemKey);
                            break;
                        case "8005":
                            // Values are matched case-sensitively: only "Off" is rewritten, to
                            // "OFF", while a value that is already "OFF" reaches the default and
                            // is kept as it came, so both appear the same. Digits 1 to 6 become
                            // level labels, so "6" becomes "Level 6 (High)".
                            switch (itemvalue) {
                                case "Off":
                                    list_MOVIE_PARK.add("OFF");
                                    break;
                                case "1":
                                    list_MOVIE_PARK.add("Level 1 (Low)");
                                    break;
                                case "2":
                                    list_MOVIE_PARK.add("Level 2");
                                    break;
                                case "3":
                                    list_MOVIE_PARK.add("Level 3");
                                    break;
                                case "4":
                                    list_MOVIE_PARK.add("Level 4");
                                    break;
                                case "5":
                                    list_MOVIE_PARK.add("Level 5");
                                    break;
                                case "6":
                                    list_MOVIE_PARK.add("Level 6 (High)");
                                    break;
                                default:
                                    list_MOVIE_PARK.add(itemvalue);
                                    break;
                            }

                            list_MOVIE_PARK_index.add(itemKey);
                            break;
                        case "2012":
                            list_set_auto_recording.add(itemvalue);
                            list_set_auto_recording_index.add(itemKey);
                            break;
                        case "3007":
                            // For menu 3007 the value "ON" is shown as "Disable", and minute codes
                            // become text, so "2MIN" becomes "2 Minutes"; any value with no case
                            // here is shown as it came. The key is appended after the switch in
                            // every case, so the two lists stay aligned.
                            switch (itemvalue) {
                                case "ON":
                                    list_auto_power_off.add("Disable");
                                    break;
                                case "1MIN":
                                    list_auto_power_off.add("1 Minutes");
                                    break;
                                case "2MIN":
                                    list_auto_power_off.add("2 Minutes");
                                    break;
                                case "3MIN":
                                    list_auto_power_off.add("3 Minutes");
                                    break;
                                case "5MIN":
                                    list_auto_power_off.add("5 Minutes");
                                    break;
                                case "10MIN":
                                    list_auto_power_off.add("10 Minutes");
                                    break;
                                default:
                                    list_auto_power_off.add(itemvalue);
                                    break;
                            }
                            list_auto_power_off_index.add(itemKey);
                            break;
                        case "3008":
                            list_language.add(itemvalue);
                            list_language_index.add(itemKey);
                            break;
                        case "3009":
                            // Only "NO" is reworded, to "No Support"; "PAL" and "NTSC" map to the
                            // same text, so for them the result is the same as the default
                            // pass-through.
                            switch (itemvalue) {
                                case "NO":
                                    list_tvformat.add("No Support");
                                    break;
                                case "PAL":
                                    list_tvformat.add("PAL");
                                    break;
                                case "NTSC":
                                    list_tvformat.add("NTSC");
                                    break;
                                default:
                                    list_tvformat.add(itemvalue);
                                    break;
                            }
                            list_tvformat_index.add(itemKey);
                            break;
                        case "8103":
                            // Unlike the menus above, no option key is kept for menus 8103 to
                            // 8106. A chosen entry can then be matched back to the camera's
                            // options only by its text or its position.
                            list_red_light.add("" + itemvalue);
                            break;
                        case "8104":
                            // Logged at error level for each show-mode option, on top of the info
                            // logs above; it does not stop the loop or skip the append.
                            Log.e(TAG, "get_pofile: " + itemvalue);
                            list_show_mode.add("" + itemvalue);
                            break;
                        case "8105":
                            list_brightness.add("" + itemvalue);
                            break;
                        case "8106":
                            list_contrast.add("" + itemvalue);
                            break;
                    }
                }
            }
        }

        // Runs on every call that gets past the query, including later calls where itemMap was
        // already set and nothing new was added, so list_red_light is logged again each time.
        for (String s :list_red_light) {
            Log.w(TAG, "get_pofile: " + s);
        }


    }
}
