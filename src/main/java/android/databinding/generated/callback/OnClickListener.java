/*
 * Each instance carries a fixed sourceId, so one binding can own many of these listeners and tell
 * in _internalCallbackOnClick which bound expression's view was clicked.
 */
package android.databinding.generated.callback;

import android.view.View;

/**
 * What the data binding compiler generates per app: a click listener that hands the click to its binding
 * with the id of the bound expression.
 */
public final class OnClickListener implements View.OnClickListener {
    private final Listener mListener;
    private final int mSourceId;

    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        // The clicked view is passed on unchanged, and mListener is called without a check, so it
        // must not be null.
        mListener._internalCallbackOnClick(mSourceId, callbackArg_0);
    }

    public interface Listener {
        void _internalCallbackOnClick(int sourceId, View callbackArg_0);
    }
}
