/*
 * Checks that the VIP code screen refuses both a listed code and an empty one. With the VIP flag
 * cleared first, each code is typed and submitted. The test expects the failure toast, a cleared
 * field, the title and error icon shown, the activity still open and the flag still false.
 */
package com.duowan.golive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.databinding.DataBindingUtil;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.golive.common.utils.CommonPrefs;
import com.duowan.golive.databinding.ActivityVipBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The dated code list stays in force; today a listed code is refused, and so is an empty one. */
@RunWith(RobolectricTestRunner.class)
public class VerifyVipCodeActivityTest {

    @Test
    public void listedAndEmptyCodesAreRefusedToday() {
        CommonPrefs.getInstance().putBoolean("IS_TWINKO_VIP", false);
        VerifyVipCodeActivity activity = Robolectric.buildActivity(VerifyVipCodeActivity.class).setup().get();
        // The binding is fetched from the first child of the content frame, which is the root view
        // the activity set.
        ActivityVipBinding binding = DataBindingUtil.getBinding(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // Both codes run through the same checks one after the other, so the second pass also
        // shows that a refused submit leaves the screen ready for another try.
        for (String code : new String[]{"rw53W", ""}) {
            binding.etVipCode.setText(code);
            binding.btnSubmit.performClick();
            assertEquals(activity.getString(R.string.verify_failure), ShadowToast.getTextOfLatestToast());
            assertEquals("", binding.etVipCode.getText().toString());
            assertEquals(View.VISIBLE, binding.tvTitle.getVisibility());
            assertEquals(View.VISIBLE, binding.ivCodeError.getVisibility());
            assertFalse(activity.isFinishing());
            assertFalse(CommonPrefs.getInstance().getBoolean("IS_TWINKO_VIP", false));
        }
    }
}
