/*
 * Checks that each of the three icons on the tyre settings screen starts its own settings
 * activity, and that the back button finishes the screen.
 */
package com.tortetec.example;

import com.miotone.example.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TireSettingActivityTest extends AppTestBase {

    @Test
    public void iconsOpenAlarmSwapAndPairAndBackCloses() {
        TireSettingActivity a = Robolectric.buildActivity(TireSettingActivity.class).setup().get();
        a.findViewById(R.id.iv_alarm).performClick();
        // getNextStartedActivity takes the intent it returns off the queue, so each check sees
        // only the activity started by the click just before it.
        assertEquals(TireAlarmSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.iv_swap).performClick();
        assertEquals(TireSwapSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.iv_pair).performClick();
        assertEquals(TirePairSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.left_btn).performClick();
        assertTrue(a.isFinishing());
    }
}
