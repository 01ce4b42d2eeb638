/*
 * Checks that the laboratory screen writes three values into CommonPrefs when it pauses and stops:
 * the test-URL checkbox, the URL text, and the chosen encoder's radio id. It also checks that a
 * newly created screen restores that radio choice from the prefs.
 */
package com.duowan.golive.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.duowan.golive.R;
import com.duowan.golive.common.utils.CommonPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The laboratory keeps the test stream URL and the encoder choice where the live service reads them. */
@RunWith(RobolectricTestRunner.class)
public class LaboratoryActivityTest {

    @Test
    public void savesAndRestoresTheTestUrlAndTheEncoder() {
        // Starts from an unchecked flag, so a true read later can only come from the screen's own
        // save.
        CommonPrefs.getInstance().putBoolean("TEST_STEAM_URL_SELECT", false);
        ActivityController<LaboratoryActivity> screen = Robolectric.buildActivity(LaboratoryActivity.class).setup();
        // The controls are found by position. The soft x264 button's grandparent is the row whose
        // first three children are the checkbox, the URL field and the radio group, so any change
        // to that order breaks these casts.
        LinearLayout root = (LinearLayout) screen.get().findViewById(R.id.rb_soft_x264).getParent().getParent();
        ((CheckBox) root.getChildAt(0)).setChecked(true);
        ((EditText) root.getChildAt(1)).setText("rtmp://localhost/live/test");
        ((RadioGroup) root.getChildAt(2)).check(R.id.rb_soft_h265);
        // Saving is expected on the way to stopped, so the prefs are read only after pause and
        // stop.
        screen.pause().stop();

        assertTrue(CommonPrefs.getInstance().getBoolean("TEST_STEAM_URL_SELECT", false));
        assertEquals("rtmp://localhost/live/test", CommonPrefs.getInstance().getString("TEST_STEAM_URL"));
        // The stored encoder value is the checked radio button's resource id itself, not an index,
        // and the new screen checks that id again.
        assertEquals(R.id.rb_soft_h265, CommonPrefs.getInstance().getInt("TEST_ENCORD_TYPE", 0));

        LaboratoryActivity again = Robolectric.buildActivity(LaboratoryActivity.class).setup().get();
        assertEquals(R.id.rb_soft_h265, ((RadioGroup) again.findViewById(R.id.rb_soft_h265).getParent()).getCheckedRadioButtonId());
    }
}
