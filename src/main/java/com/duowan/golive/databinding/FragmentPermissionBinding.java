/*
 * Binds the permission fragment's floating-window and microphone rows to two nullable Boolean
 * flags and a PermissionFragment.ClickHandler presenter. Each setter stores its value, sets one
 * dirty bit and requests a rebind. executeBindings then restyles only the row whose bit, or the
 * full-rebind bit, is set. A checked row shows its purple stroke, its "choose" icon and light
 * purple status text, and it stops being clickable. Row clicks reach the presenter through
 * _internalCallbackOnClick, which reads the presenter when the click happens.
 */
package com.duowan.golive.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.golive.R;
import com.duowan.golive.TypefaceAdapters;
import com.duowan.golive.permission.PermissionFragment;

public class FragmentPermissionBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only slot 9 is found by id. Slots 0 to 8 come from the layout's binding tags.
        sViewsWithIds.put(R.id.textView, 9);
    }

    @NonNull
    public final RelativeLayout layoutFloat;
    @NonNull
    public final RelativeLayout layoutMic;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvFloatLabel;
    @NonNull
    public final TextView tvMicLabel;
    @NonNull
    public final TextView tvFloatStatus;
    @NonNull
    public final TextView tvMicStatus;
    
    /**
     * Null is allowed and is shown the same as false, because executeBindings unboxes it with
     * safeUnbox.
     */
    @Nullable
    private Boolean floatChecked;
    @Nullable
    private Boolean micChecked;
    /**
     * Read only inside the click callbacks, never while styling the views.
     */
    @Nullable
    private PermissionFragment.ClickHandler presenter;
    
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    private final ImageView ivFloatIcon;
    @NonNull
    private final ImageView ivMicIcon;
    @Nullable
    private final View.OnClickListener micClickListener;
    @Nullable
    private final View.OnClickListener floatClickListener;
    private long dirtyFlags;

    public FragmentPermissionBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 observable slots: the flags are plain fields set through setters, so onFieldChange has
        // nothing to handle.
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1;

        // Fills 10 slots: the root at 0, the tagged views at 1 to 8, and tvTitle at 9.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.ivFloatIcon = (ImageView) bindings[3];
        this.ivFloatIcon.setTag(null);
        this.ivMicIcon = (ImageView) bindings[6];
        this.ivMicIcon.setTag(null);
        this.layoutFloat = (RelativeLayout) bindings[2];
        this.layoutFloat.setTag(null);
        this.layoutMic = (RelativeLayout) bindings[5];
        this.layoutMic.setTag(null);
        this.tvTitle = (TextView) bindings[9];
        this.tvFloatLabel = (TextView) bindings[1];
        this.tvFloatLabel.setTag(null);
        this.tvMicLabel = (TextView) bindings[8];
        this.tvMicLabel.setTag(null);
        this.tvFloatStatus = (TextView) bindings[4];
        this.tvFloatStatus.setTag(null);
        this.tvMicStatus = (TextView) bindings[7];
        this.tvMicStatus.setTag(null);
        setRootTag(root);
        // Source id 1 is the float row and 2 is the mic row; _internalCallbackOnClick switches on
        // these ids.
        this.micClickListener = new OnClickListener(this, 2);
        this.floatClickListener = new OnClickListener(this, 1);
        // Replaces the -1 with only the full rebind bit 0x8 and schedules the first bind.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        boolean isFloatChecked;
        boolean isMicChecked;
        Drawable layoutFloatBackground;
        Drawable ivFloatIconDrawable;
        boolean layoutFloatClickable;
        int tvFloatStatusTextColor;
        Drawable layoutMicBackground;
        Drawable ivMicIconDrawable;
        int tvMicStatusTextColor;
        boolean layoutMicClickable;
        long dirtyFlags;
        // Copying and clearing under the lock means a setter called during the update sets a bit
        // for the next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Dirty bits: 0x1 presenter, 0x2 floatChecked, 0x4 micChecked, 0x8 full rebind

        PermissionFragment.ClickHandler presenter = this.presenter;
        Boolean viewModelFloatCheckedJavaLangBoolean = this.floatChecked;
        Boolean viewModelMicCheckedJavaLangBoolean = this.micChecked;
        // 0xa is floatChecked or full rebind. Calling only setMicChecked leaves the float row
        // untouched.
        if ((0xaL & dirtyFlags) != 0L) {
        	// A null flag becomes false, so an unset row shows the unchecked style.
        	isFloatChecked = DynamicUtil.safeUnbox(viewModelFloatCheckedJavaLangBoolean);
            if ((0xaL & dirtyFlags) != 0L) {
                if (isFloatChecked) {
                    dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x800L;
                    dirtyFlags |= 0x2000L;
                } else {
                	dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x400L;
                    dirtyFlags |= 0x1000L;
                }
            }
            if (isFloatChecked) {
                layoutFloatBackground = getDrawableFromResource(this.layoutFloat, R.drawable.shape_purple_stroke);
            } else {
            	layoutFloatBackground = getDrawableFromResource(this.layoutFloat, R.drawable.shape_white_stroke);
            }
            if (isFloatChecked) {
            	ivFloatIconDrawable = getDrawableFromResource(this.ivFloatIcon, R.drawable.ic_float_choose);
            } else {
            	ivFloatIconDrawable = getDrawableFromResource(this.ivFloatIcon, R.drawable.ic_float);
            }
            // The row is clickable only while unchecked, so a granted permission cannot be clicked
            // again until the flag turns false.
            layoutFloatClickable = !isFloatChecked;
            if (isFloatChecked) {
            	tvFloatStatusTextColor = getColorFromResource(this.tvFloatStatus, R.color.light_purple);
            } else {
            	tvFloatStatusTextColor = getColorFromResource(this.tvFloatStatus, android.R.color.white);
            }
            layoutFloatClickable = DynamicUtil.safeUnbox(Boolean.valueOf(layoutFloatClickable));
        } else {
            layoutFloatBackground = null;
            ivFloatIconDrawable = null;
            layoutFloatClickable = false;
            tvFloatStatusTextColor = 0;
        }
        // 0xc is micChecked or full rebind. Like the float block, it picks the drawables, the
        // status color and clickability from one unboxed flag.
        if ((0xcL & dirtyFlags) != 0L) {
        	isMicChecked = DynamicUtil.safeUnbox(viewModelMicCheckedJavaLangBoolean);
            if ((0xcL & dirtyFlags) != 0L) {
                if (isMicChecked) {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x8000L;
                } else {
                	dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x100L;
                    dirtyFlags |= 0x4000L;
                }
            }
            if (isMicChecked) {
                layoutMicBackground = getDrawableFromResource(this.layoutMic, R.drawable.shape_purple_stroke);
            } else {
            	layoutMicBackground = getDrawableFromResource(this.layoutMic, R.drawable.shape_white_stroke);
            }
            if (isMicChecked) {
            	ivMicIconDrawable = getDrawableFromResource(this.ivMicIcon, R.drawable.ic_mic_choose);
            } else {
            	ivMicIconDrawable = getDrawableFromResource(this.ivMicIcon, R.drawable.ic_mic);
            }
            // Example: setMicChecked(Boolean.TRUE) sets 0x4, and this block runs with isMicChecked
            // true. It picks shape_purple_stroke, ic_mic_choose and light_purple, and
            // layoutMicClickable ends up false.
            layoutMicClickable = !isMicChecked;
            if (isMicChecked) {
            	tvMicStatusTextColor = getColorFromResource(this.tvMicStatus, R.color.light_purple);
            } else {
            	tvMicStatusTextColor = getColorFromResource(this.tvMicStatus, android.R.color.white);
            }
            layoutMicClickable = DynamicUtil.safeUnbox(Boolean.valueOf(layoutMicClickable));
        } else {
        	tvMicStatusTextColor = 0;
            layoutMicClickable = false;
            ivMicIconDrawable = null;
            layoutMicBackground = null;
        }
        if ((0xaL & dirtyFlags) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.ivFloatIcon, ivFloatIconDrawable);
            ViewBindingAdapter.setBackground(this.layoutFloat, layoutFloatBackground);
            // Attaches the float listener and sets clickable to the computed value. With false,
            // the row keeps its listener but does not respond to clicks.
            ViewBindingAdapter.setOnClick(this.layoutFloat, this.floatClickListener, layoutFloatClickable);
            this.tvFloatStatus.setTextColor(tvFloatStatusTextColor);
        }
        if ((0xcL & dirtyFlags) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.ivMicIcon, ivMicIconDrawable);
            ViewBindingAdapter.setBackground(this.layoutMic, layoutMicBackground);
            // The mic row gets the same treatment with its own listener and clickable flag.
            ViewBindingAdapter.setOnClick(this.layoutMic, this.micClickListener, layoutMicClickable);
            this.tvMicStatus.setTextColor(tvMicStatusTextColor);
        }
        // Bit 0x8 is set only by invalidateAll, so typefaces are applied on the first bind or a
        // full rebind, not on every flag change.
        if ((8L & dirtyFlags) != 0L) {
            TypefaceAdapters.setTypeface(this.tvFloatLabel, 1);
            TypefaceAdapters.setTypeface(this.tvMicLabel, 1);
            TypefaceAdapters.setTypeface(this.tvFloatStatus, 2);
            TypefaceAdapters.setTypeface(this.tvMicStatus, 2);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending, including the presenter bit, which changes no view.
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The ids 25, 15 and 16 match the ids the three setters pass to notifyPropertyChanged. An
        // unknown id returns false and sets nothing.
        if (variableId == 25) {
            setPresenter((PermissionFragment.ClickHandler) variable);
        } else if (variableId == 15) {
            setFloatChecked((Boolean) variable);
        } else if (variableId == 16) {
            setMicChecked((Boolean) variable);
        } else {
            return false;
        }
        return true;
    }

    public void setPresenter(@Nullable PermissionFragment.ClickHandler Presenter) {
        this.presenter = Presenter;
        synchronized (this) {
            // Bit 0x1 is not in any mask that executeBindings tests, so a new presenter alone
            // restyles nothing; clicks read it when they happen.
            this.dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    public void setFloatChecked(@Nullable Boolean FloatChecked) {
        this.floatChecked = FloatChecked;
        synchronized (this) {
            // Bit 0x2 selects the float row block (mask 0xa) in the next executeBindings pass.
            this.dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    public void setMicChecked(@Nullable Boolean MicChecked) {
        this.micChecked = MicChecked;
        synchronized (this) {
            // Bit 0x4 selects the mic row block (mask 0xc) in the next executeBindings pass.
            this.dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Each case reads the presenter when the click happens; with no presenter set, the click
        // is dropped.
        switch (sourceId) {
            case 1: {
                PermissionFragment.ClickHandler presenter = this.presenter;
                boolean presenterNotNull = presenter != null;
                if (presenterNotNull) {
                    presenter.onFloatClick();
                }
                break;
            }
            case 2: {
                PermissionFragment.ClickHandler presenter = this.presenter;
                boolean presenterNotNull = presenter != null;
                if (presenterNotNull) {
                    presenter.onMicClick();
                }
                break;
            }
            default:
                break;
        }
    }

    @NonNull
    public static FragmentPermissionBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_permission_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentPermissionBinding(bindingComponent, view);
    }
}
