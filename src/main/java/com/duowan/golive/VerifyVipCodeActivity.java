/*
 * Screen where the user enters a code. A code that matches and falls inside its time window sets a
 * VIP flag in preferences and closes the screen with RESULT_OK. ClickHandler is the presenter
 * handed to the binding in onCreate. Its onVerify reads the input and calls isValidCode, then
 * either saves the flag and finishes or clears the field and shows the error views.
 */
package com.duowan.golive;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.duowan.golive.common.base.BaseActivity;
import com.duowan.golive.common.utils.ActivityUtils;
import com.duowan.golive.common.utils.CommonPrefs;
import com.duowan.golive.databinding.ActivityVipBinding;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class VerifyVipCodeActivity extends BaseActivity {
    private ActivityVipBinding binding;

  /**
   * A code's position in this array fixes its acceptance window. Reordering or inserting entries
   * shifts the validity period of every later code.
   */
  private String[] vipCodes = {
      "rw53W","2r282","v57VL","o60dt","wANN3","WU8gK","raI8c","4AuGR","xB5LH","Z3xz0",
      "qws60","T9TTq","XzPoT","ka064","68Xty","6Xnk4","VIB2I","9JxJV","pDnPL","3Jaee",
      "8IqsH","7Qwnh","QDzP8","3nz45","go8Hu","XLGPg","qOGKB","VY0Gj","3QJ3u","9E0Bs",
      "4b999","Mi6GO","YSnlJ","6hH2y","4E53Z","Ro525","hHrF6","VZyEl","6oQ4b","85jgX",
      "1iqGA","22Jsx","09w87","R5SNv","B7gEU","xaYl5","E69nc","l4yfY","P061Z","k8Szv",
      "XVikv","p27U6","yk3Mx","65uZL","07BVk","T0i7v","CV5m8","q8ypF","l6R4Z","PDSqg",
      "SwqxK","126UP","W7CXc","qx281","B7Q8l","aIL10","bQReB","SkU20","96G6R","tjNSi",
      "k74vd","bKx97","T9fB6","0cbFz","N8Dt4","OTzCG","6aVxK","28fzr","U6Ipv","6slRM",
      "Min3q","4Pn5h","yqzRb","q089q","TxSJh","rb5j2","z5oRE","z2TL6"
  };

  /**
   * Parsed with the pattern in isValidCode, which uses hyphens between the time fields. The string
   * must keep that form, or parsing fails and every code is rejected.
   */
  private String startDate = "2018-10-01 01-01-01";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = (ActivityVipBinding) DataBindingUtil.setContentView(this, R.layout.activity_vip);
        binding.setPresenter(new ClickHandler());
    }

    // The code at index i is accepted strictly between i and i + 3 days after startDate.
    public boolean isValidCode(String code) {
        boolean valid = false;
        try {
            // SimpleDateFormat reads the string in the device's default time zone, so the window
            // edges move with that setting.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            long fromTime = format.parse(startDate).getTime();
            long nowTime = System.currentTimeMillis();
            for (int i = 0; i < vipCodes.length; i++) {
                if (code.equals(vipCodes[i])) {
                    // Day offsets are computed in float and then cast to long. For example, the
                    // code at index 2 opens two days after startDate and closes five days after
                    // it.
                    if (nowTime < (long) (fromTime + (i + 3) * 24 * 60 * 60 * 1000.0F)
                            && nowTime > (long) (fromTime + i * 24 * 60 * 60 * 1000.0F)) {
                        // Returns on the first entry that both matches and is inside its window. A
                        // value listed twice is checked against each of its indexes in turn.
                        return true;
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return valid;
    }

    /**
     * Presenter object that onCreate passes to the binding. Its methods act on this activity
     * through the outer instance.
     */
    public class ClickHandler {

        public void onClose() {
            VerifyVipCodeActivity.this.finish();
        }

        public void onVerify() {
            final String code = binding.etVipCode.getText().toString();
            if (isValidCode(code)) {
                // The VIP state is stored under this key, so anything reading it must use the same
                // string.
                CommonPrefs.getInstance().putBoolean("IS_TWINKO_VIP", true);
                Toast.makeText(VerifyVipCodeActivity.this,
                        R.string.verify_success,
                        Toast.LENGTH_SHORT).show();
                // The result is set before finish, so the calling activity receives RESULT_OK.
                setResult(Activity.RESULT_OK);
                ActivityUtils.beforeFinish(VerifyVipCodeActivity.this);
                finish();
            } else {
                Toast.makeText(VerifyVipCodeActivity.this,
                        R.string.verify_failure,
                        Toast.LENGTH_SHORT).show();
                // On failure the input is cleared, and the red underline, title and error icon are
                // shown. This method never hides them again, because success finishes the screen.
                binding.etVipCode.setText("");
                binding.etVipCode.setBackgroundResource(R.drawable.layerlist_red_line);
                binding.tvTitle.setVisibility(View.VISIBLE);
                binding.ivCodeError.setVisibility(View.VISIBLE);
            }
        }
    }

}
