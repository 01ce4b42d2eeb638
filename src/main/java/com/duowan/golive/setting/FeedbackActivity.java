/*
 * Collects a feedback title and content, and uploads them together with a file when EventReporter
 * calls back. A text watcher keeps FeedbackViewModel's length and has-content fields current for
 * the layout. Submitting non-empty content only asks EventReporter to report, then closes the
 * screen. The upload happens in onErrorMessage, which treats the message as a file path. It sends
 * that file as a multipart part beside a JSON text part built with Gson, reading the title and
 * content from the input fields at that moment.
 */
package com.duowan.golive.setting;

import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Toast;

import com.duowan.golive.AppViewModelFactory;
import com.duowan.golive.R;
import com.duowan.golive.common.log.EventReporter;
import com.duowan.golive.common.log.LogErrorCallback;
import com.duowan.golive.common.log.LogFacade;
import com.duowan.golive.common.utils.CommonPrefs;
import com.duowan.golive.data.model.FeedbackNyyValue;
import com.duowan.golive.data.source.remote.http.HttpUtils;
import com.duowan.golive.databinding.FeedbackActivityBinding;
import com.google.gson.Gson;

import java.io.File;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class FeedbackActivity extends AppCompatActivity implements LogErrorCallback {
    private FeedbackActivityBinding binding;
    private FeedbackViewModel viewModel;
    private final String logTag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this, AppViewModelFactory.getInstance(getApplication())).get(FeedbackViewModel.class);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_feedback);
        bindListeners();
        // Registers this activity as EventReporter's LogErrorCallback, so onErrorCode and
        // onErrorMessage below are reached through it.
        EventReporter.getInstance().setCallback(this);
    }

    private void bindListeners() {
        binding.setCallback(new FeedbackEvents());
        binding.setViewModel(viewModel);
        binding.contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing "abc" sets contentLength to 3 and hasContent to true, and
                // clearing the field sets 0 and false. Both fields stay null until the first edit.
                viewModel.contentLength.set(s.toString().length());
                viewModel.hasContent.set(s.toString().length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onErrorCode(int errNo) {
        LogFacade.info(logTag,"onCompressError errNo: " + errNo);
    }

    @Override
    public void onErrorMessage(String message) {
        LogFacade.info(logTag,"onCompressFinished success" + message.toString());
        File file = new File(message);
        // The message is used as a local file path and sent as the form part named "file", under
        // the file's own name.
        final RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        FeedbackNyyValue feedbackNyyValue = new FeedbackNyyValue();
        String userName = CommonPrefs.getInstance().getString("TWITCH_USER_NAME");
        // Content gets the prefix "#Twitch:", the name stored under TWITCH_USER_NAME, and "#". For
        // example, name "abc" and content "hi" give "#Twitch:abc#hi". The title is sent unchanged.
        feedbackNyyValue.setData(new FeedbackNyyValue.FeedbackData("#Twitch:"+userName+"#"+binding.contentInput.getText().toString(), binding.titleInput.getText().toString()));
        Gson gson = new Gson();
        String data = gson.toJson(feedbackNyyValue);
        final RequestBody textBody = RequestBody.create(MediaType.parse("text/plain"), data);
        // The request runs on the io scheduler and both handlers run on the main thread; either
        // outcome is only logged, not shown to the user.
        HttpUtils.getInstance().getInfoReceiverServer().userFeedback(textBody,part).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onUserFeedbackSuccess((ResponseBody)o);
            }
            public void onUserFeedbackSuccess(ResponseBody responseBody) throws Exception {
                LogFacade.info(logTag,"userFeedback success" + responseBody.toString());
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onUserFeedbackError((Throwable)o);
            }
            public void onUserFeedbackError(Throwable throwable) throws Exception {
                // The file is deleted only when the error message contains "Null"; otherwise it is
                // kept and only the failure is logged.
                if (throwable.getMessage() != null && throwable.getMessage().contains("Null")) file.delete();
                LogFacade.info(logTag,"userFeedback failed" + throwable.toString());
            }
        });
    }

    public class FeedbackEvents {
        public void onClose() {
            finish();
        }

        public void onSubmit() {
            if (!TextUtils.isEmpty(binding.contentInput.getText().toString())) {
                // Passes the current time in whole seconds (milliseconds divided by 1000) with the
                // values 3 and 0L. A zero-length content field skips the report, the toast and
                // finish entirely.
                EventReporter.getInstance().report(System.currentTimeMillis() / 1000, 3, 0L);
                Toast.makeText(FeedbackActivity.this, R.string.feedback_success, Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        }
    }
}
