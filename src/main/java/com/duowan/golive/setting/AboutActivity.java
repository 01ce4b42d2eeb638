package com.duowan.golive.setting;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.duowan.golive.R;
import com.duowan.golive.databinding.AboutActivityBinding;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AboutActivityBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_about);
        // Supplied by SettingActivity.onAboutClick; getStringExtra gives null when the extra is
        // absent.
        String versionName = getIntent().getStringExtra("version");
        binding.versionNameText.setText(versionName);

        binding.backIcon.setOnClickListener(v -> finish());

        SpannableString spannableString = new SpannableString(getString(R.string.about_copyright));
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannableString.setSpan(underlineSpan,0,14,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the user-agreement page in whichever app handles web links.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.app.example/others/user-agreement"));
                startActivity(intent);
            }
        };
        spannableString.setSpan(clickableSpan,0,14,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.white_0_4_apha));
        spannableString.setSpan(colorSpan,0,14,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        UnderlineSpan underlineSpanPri = new UnderlineSpan();
        // The second link covers characters 19 to 32; the five characters between the two links
        // stay plain text.
        spannableString.setSpan(underlineSpanPri,19,33,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpanPri = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.app.example/others/privacy"));
                startActivity(intent);
            }
        };
        spannableString.setSpan(clickableSpanPri,19,33,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpanPri = new ForegroundColorSpan(getResources().getColor(R.color.white_0_4_apha));
        spannableString.setSpan(colorSpanPri,19,33,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without this movement method the ClickableSpans would be drawn but never receive taps.
        binding.privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        binding.privacyText.setText(spannableString);

    }
}
