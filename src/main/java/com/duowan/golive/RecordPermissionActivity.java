/*
 * Asks for screen-capture consent as soon as it opens, then hands the result to
 * FloatAndLiveService. On approval the service gets SERVICE_TYPE 1 with the consent code and data
 * intent. A BroadcastChangeEvent(true) tagged with this class's name makes MainActivity, which
 * reacts to other senders' tags, run its start-broadcast steps.
 */
package com.duowan.golive;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.duowan.golive.common.rxbus.RxBus;
import com.duowan.golive.data.event.BroadcastChangeEvent;
import com.duowan.golive.floating.FloatAndLiveService;

public class RecordPermissionActivity extends AppCompatActivity {

    private final String logTag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_permission);
        startScreenCapture();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startScreenCapture() {
        //使用系统录屏
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) this.getSystemService(MEDIA_PROJECTION_SERVICE);
        Intent intent = mediaProjectionManager.createScreenCaptureIntent();
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 10:   //调用系统结果
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, FloatAndLiveService.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("video_record_result", resultCode);
                    intent.putExtra("video_record_intent", data);
                    intent.putExtra("SERVICE_TYPE", 1);
                    startService(intent);
                    RxBus.getDefault().post(new BroadcastChangeEvent(true, logTag));
                }
                break;
        }
        // The activity finishes after every result, including a denied consent or any other
        // request code.
        finish();
    }
}
