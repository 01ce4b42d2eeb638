/*
 * Data binding for the about screen layout. The constructor picks ten views out of the tagged
 * root. The only binding work is applying the medium typeface to versionNameText. There are no
 * variables or observable fields, so one dirty bit, set by invalidateAll, drives a single pass of
 * executeBindings.
 */
package com.duowan.golive.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.golive.R;
import com.duowan.golive.TypefaceAdapters;
import com.facebook.drawee.view.SimpleDraweeView;

public class AboutActivityBinding extends ViewDataBinding {
    
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    
    @Nullable
    private static final SparseIntArray viewIds = new SparseIntArray();
    static {
        // Maps the layout ids of untagged views to their slots in the array that mapBindings
        // returns. Slots 0 and 1 are the tagged root and versionNameText.
        viewIds.put(R.id.textView4, 2);
        viewIds.put(R.id.iv_back_about_to_set, 3);
        viewIds.put(R.id.simpleDraweeView3, 4);
        viewIds.put(R.id.textView11, 5);
        viewIds.put(R.id.textView8, 6);
        viewIds.put(R.id.textView6, 7);
        viewIds.put(R.id.textView7, 8);
        viewIds.put(R.id.about_privacy, 9);
    }

    /**
     * Starts as all ones, so hasPendingBindings reports true even before invalidateAll runs.
     * invalidateAll then narrows it to bit 0x1.
     */
    private long mDirtyFlags = -1L;

    // views
    @NonNull
    public final TextView privacyText;

    @NonNull
    public final ImageView backIcon;

    @NonNull
    public final SimpleDraweeView logoImage;

    @NonNull
    public final TextView versionText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView emailText;

    @NonNull
    public final TextView phoneText;

    @NonNull
    public final TextView websiteText;

    @NonNull
    public final TextView versionNameText;

    @NonNull
    private final ConstraintLayout rootLayout;

    public AboutActivityBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Ten slots: index 0 is the root, 1 is versionNameText, and 2 to 9 are the ids listed
        // above.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, includes, viewIds);
        this.privacyText = (TextView) bindings[9];
        this.backIcon = (ImageView) bindings[3];
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Bound views have their lookup tags cleared once they are mapped.
        this.rootLayout.setTag(null);
        this.logoImage = (SimpleDraweeView) bindings[4];
        this.versionText = (TextView) bindings[5];
        this.titleText = (TextView) bindings[2];
        this.emailText = (TextView) bindings[7];
        this.phoneText = (TextView) bindings[8];
        this.websiteText = (TextView) bindings[6];
        this.versionNameText = (TextView) bindings[1];
        this.versionNameText.setTag(null);
        // Links the root view back to this binding object.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Flag writes happen under this lock, the same lock executeBindings uses to copy and clear
        // the flags in one step.
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // This layout has no variables, so every variable id is reported as not handled.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock means a change that arrives during a binding
            // pass sets a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // Code 3 selects the medium font in TypefaceAdapters.
            TypefaceAdapters.setTypeface(this.versionNameText, 3);
        }
    }

    @NonNull
    public static AboutActivityBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view tagged by the activity_about layout is accepted. Any other root throws
        // before its views could be cast to the wrong types.
        if(!"layout/activity_about_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AboutActivityBinding(bindingComponent, view);
    }
}
