/*
 * Data-binding adapters for the typefaceStyle layout attribute, turning an integer code into one
 * of four fonts held by the BasicConfig singleton. Three overloads with identical bodies cover
 * TextView, Button and EditText. Any code outside 0 to 3 leaves the view's current typeface as it
 * was.
 */
package com.duowan.golive;

import android.databinding.BindingAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.golive.common.config.BasicConfig;

public class TypefaceAdapters {

    /**
     * Codes: 0 is light, 1 bold, 2 regular and 3 medium. For example, AboutActivityBinding passes
     * 3 for the medium font and GameActivityBinding passes 2 for the regular font.
     */
    @BindingAdapter("typefaceStyle")
    public static void setTypeface(TextView textView, int style) {
        switch (style) {
            case 0:
                textView.setTypeface(BasicConfig.getInstance().getRobotoLightFont());
                break;
            case 1:
                textView.setTypeface(BasicConfig.getInstance().getRobotoBoldFont());
                break;
            case 2:
                textView.setTypeface(BasicConfig.getInstance().getRobotoRegularFont());
                break;
            case 3:
                textView.setTypeface(BasicConfig.getInstance().getRobotoMediumFont());
                break;
            // An unknown code such as 4 or -1 reaches here without calling setTypeface, so the
            // view keeps whatever typeface it had.
            default:
                break;
        }
    }

    /**
     * Same mapping as the TextView overload. Changing which font a code selects means editing all
     * three methods.
     */
    @BindingAdapter("typefaceStyle")
    public static void setTypeface(Button textView, int style) {
        switch (style) {
            case 0:
                textView.setTypeface(BasicConfig.getInstance().getRobotoLightFont());
                break;
            case 1:
                textView.setTypeface(BasicConfig.getInstance().getRobotoBoldFont());
                break;
            case 2:
                textView.setTypeface(BasicConfig.getInstance().getRobotoRegularFont());
                break;
            case 3:
                textView.setTypeface(BasicConfig.getInstance().getRobotoMediumFont());
                break;
            default:
                break;
        }
    }

    /**
     * Same mapping again, for EditText.
     */
    @BindingAdapter("typefaceStyle")
    public static void setTypeface(EditText textView, int style) {
        switch (style) {
            case 0:
                textView.setTypeface(BasicConfig.getInstance().getRobotoLightFont());
                break;
            case 1:
                textView.setTypeface(BasicConfig.getInstance().getRobotoBoldFont());
                break;
            case 2:
                textView.setTypeface(BasicConfig.getInstance().getRobotoRegularFont());
                break;
            case 3:
                textView.setTypeface(BasicConfig.getInstance().getRobotoMediumFont());
                break;
            default:
                break;
        }
    }
}
