/*
 * Shows the data-bound activity_glide layout with a MainNavigator click handler whose openMain
 * starts MainActivity and then finishes this activity, so it is no longer in the back stack.
 */
package com.duowan.golive;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.duowan.golive.databinding.GlideActivityBinding;

public class GlideActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlideActivityBinding binding = DataBindingUtil.setContentView(this,R.layout.activity_glide);
        binding.setClickHandler(new MainNavigator());
    }
    public class MainNavigator {
        public void openMain() {
            Intent i = new Intent(GlideActivity.this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }
}
