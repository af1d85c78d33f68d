/*
 * Tests the language switch from the language screen and from the settings spinner. Choosing a
 * language saves it in PreferencesService, finishes the screen and restarts the app at
 * GuideActivity in a cleared task. A SetupActivity built afterwards shows the about row in the new
 * language. The default locale and the resource configuration are saved before each test and put
 * back after it, since switching changes them.
 */
package com.tortetec.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.miotone.example.R;
import com.tortetec.util.PreferencesService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The language switch in SettingActivity and LanguageActivity. */
public class LanguageTest extends AppTestBase {
    private final PreferencesService prefs = new PreferencesService(RuntimeEnvironment.getApplication());
    private Locale locale;
    private Configuration config;

    @Before
    public void keepLocale() {
        locale = Locale.getDefault();
        // This takes a copy, so later updates to the live configuration leave the saved one
        // untouched.
        config = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
    }

    @After
    public void restoreLocale() {
        // Putting back both the default locale and the resources lets the next test start in the
        // original language.
        Locale.setDefault(locale);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** The switch restarted the app at GuideActivity, and a screen opened now shows the about row in this language. */
    private void assertRestartedIn(Activity from, String about) {
        // Reads the started activity through the shadow of the screen that made the switch.
        assertTrue(from.isFinishing());
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), it.getComponent().getClassName());
        // The extra defaults to true here, so false proves it was set to false explicitly.
        assertFalse(it.getBooleanExtra("isAnim", true));
        // The flags must be exactly these two, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, it.getFlags());
        assertEquals(about, aboutRow());
    }

    /** The about row of a SetupActivity opened now. */
    private static String aboutRow() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // The about row is a FrameLayout whose first child is the TextView holding the label.
        return ((TextView) ((FrameLayout) setup.findViewById(R.id.setupAbout)).getChildAt(0)).getText().toString();
    }

    @Test
    public void freshInstallOpensInChineseAndLanguageScreenSwitchesToEnglish() {
        // With no saved language, a fresh install shows Chinese.
        assertEquals("关于", aboutRow());
        LanguageActivity l = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        l.findViewById(R.id.btn_english).performClick();
        assertEquals("English", prefs.getPerferences().get("Language"));
        assertRestartedIn(l, "About");
    }

    @Test
    public void settingSpinnerSwitchesToEnglish() {
        // Saving "Chinese" makes the spinner start at index 0. English is index 1.
        prefs.save("Chinese");
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("设置", s.getString(R.string.settings));
        MaterialSpinner spinner = (MaterialSpinner) s.findViewById(R.id.spinner_language);
        assertEquals(0, spinner.getSelectedIndex());
        SettingActivityTest.choose(spinner, 1);
        assertEquals("English", prefs.getPerferences().get("Language"));
        assertRestartedIn(s, "About");
    }

    @Test
    public void languageScreenSwitchesToChineseAndIgnoresTheCurrentOne() {
        prefs.save("English");
        LanguageActivity l = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // Choosing the language already in use does nothing: the screen is not finished and no
        // activity is started.
        l.findViewById(R.id.btn_english).performClick();
        assertFalse(l.isFinishing());
        assertNull(shadowOf(l).getNextStartedActivity());
        // Chinese differs from the saved English, so this click does trigger the restart.
        l.findViewById(R.id.btn_chinese).performClick();
        assertEquals("Chinese", prefs.getPerferences().get("Language"));
        assertRestartedIn(l, "关于");
    }
}
