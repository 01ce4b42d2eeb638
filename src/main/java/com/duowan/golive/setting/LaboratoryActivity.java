/*
 * Test settings screen whose layout binds to LaboratoryViewModel. The values it edits are written
 * back to preferences by saveSettings each time the activity stops.
 */
package com.duowan.golive.setting;

import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.duowan.golive.AppViewModelFactory;
import com.duowan.golive.R;
import com.duowan.golive.databinding.LaboratoryActivityBinding;

/**
 *
 * test url
 *
 */

public class LaboratoryActivity extends AppCompatActivity{

    private LaboratoryActivityBinding binding;
    private LaboratoryViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_laboratory);
        viewModel = ViewModelProviders.of(this, AppViewModelFactory.getInstance(getApplication())).get(LaboratoryViewModel.class);
        // Hands the view model to the layout by its numeric binding variable id rather than
        // through a typed setter.
        binding.setVariable(19,viewModel);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including when leaving for another screen, so edits persist without
        // an explicit save action.
        viewModel.saveSettings();
    }
}
