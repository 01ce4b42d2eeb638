/*
 * Holds observable fields for the feedback layout; FeedbackActivity's text watcher writes
 * hasContent and contentLength on every edit, and both are null until then.
 */
package com.duowan.golive.setting;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.databinding.ObservableField;
import android.support.annotation.NonNull;

public class FeedbackViewModel extends AndroidViewModel {

    public final ObservableField<Boolean> hasContent = new ObservableField<>();
    public final ObservableField<Integer> contentLength = new ObservableField<>();

    public final ObservableField<String> title = new ObservableField<>();
    public final ObservableField<String> content = new ObservableField<>();

    public FeedbackViewModel(@NonNull Application application) {
        super(application);
    }
}
