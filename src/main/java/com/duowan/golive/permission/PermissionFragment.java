/*
 * Reads both grants on each resume, shows them through the data binding and dismisses itself once
 * both hold. Row taps reach ClickHandler, which the binding receives as its presenter; the outcome
 * of a settings screen or a request is seen only through the next onResume check.
 */
package com.duowan.golive.permission;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.golive.R;
import com.duowan.golive.common.utils.CommonPrefs;
import com.duowan.golive.common.utils.DeviceUtils;
import com.duowan.golive.common.utils.PermissionPageManager;
import com.duowan.golive.databinding.FragmentPermissionBinding;
import com.duowan.golive.permission.vivo.VivoPermissionHelper;

/**
 * The permission gate over the home screen: one row for the overlay and one for the microphone,
 * each checked once granted. A tap on a row that is not opens the way to grant it; the dialog
 * closes when both are granted.
 */
public class PermissionFragment extends DialogFragment {
    /**
     * Set in onCreateView and used by onResume, so it relies on the view having been created.
     */
    private FragmentPermissionBinding binding;

    public static PermissionFragment newInstance() {
        return new PermissionFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_permission, container, false);
        binding.setPresenter(new ClickHandler());
        return binding.getRoot();
    }

    /**
     * Runs again on the way back from the settings screen or the permission request.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean floatGranted = new FlowWindowPermissionManager().hasPermission(getContext());
        boolean micGranted = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        binding.setFloatChecked(floatGranted);
        binding.setMicChecked(micGranted);
        // While either grant is missing the dialog stays open, its rows showing which one.
        if (floatGranted && micGranted) {
            dismiss();
        }
    }

    /**
     * An inner class, so the handlers can call the fragment's requestPermissions and getContext.
     */
    public class ClickHandler {
        /**
         * The vivo models the app cannot check get their own settings screen, offered once.
         */
        public void onFloatClick() {
            if (DeviceUtils.isSpecialDevice()) {
                // The flag is cleared before the settings open, whatever the user then chooses
                // there.
                CommonPrefs.getInstance().putBoolean("IS_VIVO_FIRST_REQUEST_FLOAT_PERMISSION", false);
                VivoPermissionHelper.openPermissionSettings(PermissionFragment.this);
                return;
            }
            try {
                // The standard overlay screen for this package, chosen by the package: URI; when
                // no activity answers it, checkTarget's exception leads to the
                // PermissionPageManager page instead.
                FlowWindowPermissionManager.startActivity(PermissionFragment.this,
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName())));
            } catch (ActivityNotFoundException e) {
                new PermissionPageManager(getContext()).jumpToPermissionPage();
            }
        }

        public void onMicClick() {
            // Request code 1; the grant is read back by onResume, not by a result callback in this
            // class.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }
}
