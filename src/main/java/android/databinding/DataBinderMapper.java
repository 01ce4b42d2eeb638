/*
 * Maps data-binding layouts to their generated binding classes in two steps: getLayoutId turns a
 * root view's tag into a layout resource id, and getDataBinder turns that id and the view into a
 * binding by calling the class's static bind. Both answer with a miss value for anything they
 * don't list, 0 or null. The multi-view lookup and the BR lookup always answer null.
 */
package android.databinding;

import android.view.View;

import com.duowan.golive.R;
import com.duowan.golive.databinding.AboutActivityBinding;
import com.duowan.golive.databinding.ActivityMainBinding;
import com.duowan.golive.databinding.ActivitySettingBinding;
import com.duowan.golive.databinding.ActivityVipBinding;
import com.duowan.golive.databinding.FeedbackActivityBinding;
import com.duowan.golive.databinding.FragmentPermissionBinding;
import com.duowan.golive.databinding.GameActivityBinding;
import com.duowan.golive.databinding.GlideActivityBinding;
import com.duowan.golive.databinding.ItemSelectGameBinding;
import com.duowan.golive.databinding.LaboratoryActivityBinding;

/**
 * What the data binding compiler generates per app, read by DataBindingUtil: each data-binding layout's
 * root tag ("layout/<name>_0") and its binding class. A layout gets one case in each switch.
 */
class DataBinderMapper {
    /**
     * The lowest Android API level the bindings are built for.
     */
    static final int TARGET_MIN_SDK = 21;

    public DataBinderMapper() {
    }

    /**
     * Case labels must be compile-time constants, which the R.layout fields of an app module are.
     * Binding class names don't all follow their layout names (activity_game binds
     * GameActivityBinding, activity_about binds AboutActivityBinding), so a new pair has to be
     * copied exactly into both switches.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_game:
                return GameActivityBinding.bind(view, bindingComponent);
            case R.layout.item_select_game:
                return ItemSelectGameBinding.bind(view, bindingComponent);
            case R.layout.activity_feedback:
                return FeedbackActivityBinding.bind(view, bindingComponent);
            case R.layout.activity_laboratory:
                return LaboratoryActivityBinding.bind(view, bindingComponent);
            case R.layout.activity_vip:
                return ActivityVipBinding.bind(view, bindingComponent);
            case R.layout.activity_main:
                return ActivityMainBinding.bind(view, bindingComponent);
            case R.layout.activity_glide:
                return GlideActivityBinding.bind(view, bindingComponent);
            case R.layout.fragment_permission:
                return FragmentPermissionBinding.bind(view, bindingComponent);
            case R.layout.activity_setting:
                return ActivitySettingBinding.bind(view, bindingComponent);
            case R.layout.activity_about:
                return AboutActivityBinding.bind(view, bindingComponent);
        }
        // Any id not listed, including the 0 that getLayoutId returns for an unknown tag, gives
        // null.
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Only layouts with a <merge> root bind several views; the app has none.
        return null;
    }

    /**
     * Example: a root tagged "layout/activity_vip_0" gives R.layout.activity_vip, which
     * getDataBinder binds with ActivityVipBinding. The null check comes first because a switch on
     * a null String throws NullPointerException.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_game_0":
                return R.layout.activity_game;
            case "layout/item_select_game_0":
                return R.layout.item_select_game;
            case "layout/activity_feedback_0":
                return R.layout.activity_feedback;
            case "layout/activity_laboratory_0":
                return R.layout.activity_laboratory;
            case "layout/activity_vip_0":
                return R.layout.activity_vip;
            case "layout/activity_main_0":
                return R.layout.activity_main;
            case "layout/activity_glide_0":
                return R.layout.activity_glide;
            case "layout/fragment_permission_0":
                return R.layout.fragment_permission;
            case "layout/activity_setting_0":
                return R.layout.activity_setting;
            case "layout/activity_about_0":
                return R.layout.activity_about;
        }
        // 0 is never a valid resource id, so it marks a tag this mapper doesn't know.
        return 0;
    }

    String convertBrIdToString(int id) {
        // The bindings name their variables by the numbers their callers pass; there is no BR table.
        return null;
    }
}
