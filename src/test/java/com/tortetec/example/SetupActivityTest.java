/*
 * Checks SetupActivity's navigation. Its about, help and language rows start their screens while
 * it stays open. Its return row and its back key start SplashActivity and finish it. follow takes
 * the intent SetupActivity started last, checks the target and builds that screen from the same
 * intent so its contents can be checked.
 */
package com.tortetec.example;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miotone.example.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SetupActivityTest extends AppTestBase {

    /**
     * Fails unless the next started activity is screen; getNextStartedActivity removes the intent
     * it returns, so each call sees the following start.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        android.content.Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(screen, it).setup().get();
    }

    @Test
    public void aboutHelpAndLanguageOpenTheirScreens() {
        SetupActivity s = Robolectric.buildActivity(SetupActivity.class).setup().get();
        s.findViewById(R.id.setupAbout).performClick();
        AboutActivity about = follow(s, AboutActivity.class);
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.text_app_version)).getText().toString());

        s.findViewById(R.id.setuphelp).performClick();
        HelpActivity help = follow(s, HelpActivity.class);
        // HelpActivity's content view holds a scrolling group whose first child is the help text.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), ((TextView) scroll.getChildAt(0)).getText().toString());

        s.findViewById(R.id.setupLanguage).performClick();
        follow(s, LanguageActivity.class);
        // Opening these screens must not close the setup screen.
        assertFalse(s.isFinishing());
    }

    @Test
    public void returnAndBackGoToTheHomeScreen() {
        SetupActivity s = Robolectric.buildActivity(SetupActivity.class).setup().get();
        s.findViewById(R.id.setupreturn).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());

        s = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // a held key's repeats do nothing, only the first press goes home
        s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        assertNull(shadowOf(s).getNextStartedActivity());
        // A first press, repeat count 0, is consumed, so onKeyDown returns true.
        assertTrue(s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(SplashActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());
    }
}
