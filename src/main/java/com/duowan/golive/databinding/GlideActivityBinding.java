/*
 * Binds a layout holding a start button and two image views to an optional click handler. The
 * constructor finds the views, wraps this object in a click callback with id 1 and marks
 * everything dirty. executeBindings then attaches that callback to the button. Clicks reach
 * _internalCallbackOnClick, which reads whichever handler is set at that moment, so replacing the
 * handler needs no listener rebinding.
 */
package com.duowan.golive.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.duowan.golive.GlideActivity;
import com.duowan.golive.R;

public class GlideActivityBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives the two image view ids their slots 2 and 3 in the array filled by mapBindings; the
     * root and button take slots 0 and 1.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final Button startButton;
    public final ImageView easyToStream;
    public final ImageView ivGlide;
    private final ConstraintLayout rootLayout;
    @Nullable
    private GlideActivity.MainNavigator clickHandler;
    private final View.OnClickListener clickCallback;
    /**
     * Bit 1 means the handler changed and bit 2 means a full rebind. Starting with all bits set
     * reports pending work until the constructor's invalidateAll replaces the value.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.easy_to_stream, 2);
        sViewsWithIds.put(R.id.iv_glide, 3);
    }

    public GlideActivityBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 0);
        Object[] objects = mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds);
        this.startButton = (Button) objects[1];
        this.startButton.setTag(null);
        this.easyToStream = (ImageView) objects[2];
        this.ivGlide = (ImageView) objects[3];
        this.rootLayout = (ConstraintLayout) objects[0];
        this.rootLayout.setTag(null);
        this.setRootTag(view);
        this.clickCallback = new android.databinding.generated.callback.OnClickListener(this, 1);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, since bit 2 alone already forces every binding this
            // class performs.
            this.mDirtyFlags = 2;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Id 13 is the only variable accepted; any other id returns false, telling the caller
        // nothing was set.
        if (variableId == 13) {
            setClickHandler((GlideActivity.MainNavigator) variable);
            return true;
        }
        return false;
    }

    public void setClickHandler(@Nullable GlideActivity.MainNavigator clickHandler) {
        this.clickHandler = clickHandler;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        // binding variable id of clickHandler
        this.notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        GlideActivity.MainNavigator clickHandler = this.clickHandler;
        // Only a full rebind attaches the listener. A handler change alone, with flags equal to 1,
        // touches no view, because the callback reads the field at click time.
        if ((dirtyFlags & 2) != 0) {
            this.startButton.setOnClickListener(this.clickCallback);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int callbackId, @SuppressWarnings("unused") View sourceView) {
        // localize variables for thread safety
        GlideActivity.MainNavigator clickHandler = this.clickHandler;
        // The field is copied first so the null check and the call see the same reference even if
        // setClickHandler runs meanwhile. With a null handler a click does nothing, and callbackId
        // is not checked since 1 is the only id created.
        boolean clickHandlerJavaLangObjectNull = (clickHandler) != (null);
        if (clickHandlerJavaLangObjectNull) {
            clickHandler.openMain();
        }
    }

    @NonNull
    public static GlideActivityBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        Object tag = view.getTag();
        // A missing or different root tag means the view came from another layout, so binding
        // fails before any view is cast.
        if (!"layout/activity_glide_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new GlideActivityBinding(bindingComponent, view);
    }
}
