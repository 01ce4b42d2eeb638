/*
 * Handles both creation and a new intent the same way: it marks the dex step done through
 * GoliveApplication.markDexOptDone, starts MainActivity as the top of a new task without
 * animation, finishes itself and ends its process.
 */
package com.duowan.golive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.golive.common.log.LogFacade;

public class InstallMultiDexActivity extends Activity {

    Dialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogFacade.info("InstallMultiDexActivity", "InstallMultiDexActivity onCreate");
        super.onCreate(savedInstanceState);
        restartMainActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        restartMainActivity();
    }


    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Marking the flag comes first so that the next start of the main process skips the redirect
     * here; System.exit(0) then terminates this process after the start request has been sent.
     */
    protected void restartMainActivity() {
        dismissDialog();
        GoliveApplication goliveApplication = (GoliveApplication) (this.getApplication());
        goliveApplication.markDexOptDone(this.getApplication());
        Intent i = new Intent();
        i.setClassName(getPackageName(), MainActivity.class.getName());
        i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        this.finish();
        overridePendingTransition(0,0);
        System.exit(0);
    }

}
