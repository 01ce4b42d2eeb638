/*
 * Binds the settings screen's views to a SettingViewModel and a SettingActivity.SettingEvents
 * presenter. The view model's version, isBroadcast and isBound fields are observed; a change sets
 * a dirty bit and requests a rebind. executeBindings then reads those fields and updates only the
 * views whose bits are set: the subtitle text, and the bind button's text, color, enabled state
 * and background. Clicks on four views go through _internalCallbackOnClick to the presenter that
 * is current at click time. The dirtyFlags field, guarded by this object's lock, is the only link
 * between setters, change callbacks and executeBindings.
 */
package com.duowan.golive.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.golive.R;
import com.duowan.golive.TypefaceAdapters;
import com.duowan.golive.setting.SettingActivity;
import com.duowan.golive.setting.SettingViewModel;

public class ActivitySettingBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tv_text_setting, 5);
        sViewsWithIds.put(R.id.constraintLayout, 6);
        sViewsWithIds.put(R.id.iv_text_t, 7);
        sViewsWithIds.put(R.id.tv_text_twitch, 8);
        sViewsWithIds.put(R.id.constraintLayout2, 9);
        sViewsWithIds.put(R.id.tv_about, 10);
    }

    @NonNull
    public final Button bindButton;
    @NonNull
    public final ConstraintLayout layoutBindInfo;
    @NonNull
    public final ConstraintLayout layoutMain;
    @NonNull
    public final ImageView imageClose;
    @NonNull
    public final ImageView ivTextIcon;
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    public final TextView tvAbout;
    @NonNull
    public final TextView tvFeedback;
    @NonNull
    public final TextView tvTextSetting;
    @NonNull
    public final TextView tvTextTwitch;
    @NonNull
    public final TextView tvSubtitle;
    @Nullable
    private final View.OnClickListener bindClickListener;
    @Nullable
    private final View.OnClickListener aboutClickListener;
    @Nullable
    private final View.OnClickListener backClickListener;
    @Nullable
    private final View.OnClickListener feedbackClickListener;
    
    @Nullable
    private SettingActivity.SettingEvents presenter;
    @Nullable
    private SettingViewModel viewModel;
    private long dirtyFlags;

    public ActivitySettingBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 is the number of observable slots; updateRegistration uses slots 0, 1 and 2.
        super(bindingComponent, root, 3);
        this.dirtyFlags = -1L;

        // Fills an array of 11 views: slot 0 is the root, slots 1 to 4 come from binding tags, and
        // slots 5 to 10 come from sViewsWithIds.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.bindButton = (Button) bindings[2];
        // Once the view is held in a field, its binding tag is cleared.
        this.bindButton.setTag(null);
        this.layoutMain = (ConstraintLayout) bindings[6];
        this.layoutBindInfo = (ConstraintLayout) bindings[9];
        this.imageClose = (ImageView) bindings[1];
        this.imageClose.setTag(null);
        this.ivTextIcon = (ImageView) bindings[7];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvAbout = (TextView) bindings[10];
        this.tvFeedback = (TextView) bindings[4];
        this.tvFeedback.setTag(null);
        this.tvTextSetting = (TextView) bindings[5];
        this.tvTextTwitch = (TextView) bindings[8];
        this.tvSubtitle = (TextView) bindings[3];
        this.tvSubtitle.setTag(null);
        setRootTag(root);
        // Each listener carries a source id that _internalCallbackOnClick switches on: 1 close
        // image, 2 bind button, 3 subtitle, 4 feedback.
        this.bindClickListener = new OnClickListener(this, 2);
        this.aboutClickListener = new OnClickListener(this, 3);
        this.backClickListener = new OnClickListener(this, 1);
        this.feedbackClickListener = new OnClickListener(this, 4);
        // Replaces the -1 set above with only the full rebind bit 0x20 and schedules the first
        // executeBindings.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The bits are copied and cleared under the lock. A change that arrives while the views
        // are being updated sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Dirty bits: 0x1 version, 0x2 isBroadcast, 0x4 isBound, 0x8 presenter, 0x10 view model, 0x20 full rebind
        ObservableField<String> viewModelVersion = null;
        boolean bindButtonEnabled = false;
        SettingActivity.SettingEvents presenter = this.presenter;
        boolean isBroadcast = false;
        String version = null;
        int bindButtonTextColor = 0;
        SettingViewModel viewModel = this.viewModel;
        String bindButtonText;
        ObservableField<Boolean> viewModelIsBound;
        Boolean isBoundValue;
        // 0x37 is version, isBroadcast, isBound, view model and full rebind. The presenter bit 0x8
        // is left out because the click listeners read the presenter at click time, so no view
        // changes when it is set.
        if ((0x37L & dirtyFlags) != 0L) {
            // 0x31 is version, view model or full rebind.
            if ((0x31L & dirtyFlags) != 0L) {
                if (viewModel != null) {
                    viewModelVersion = viewModel.version;
                }
                // Registering slot 0 routes later changes of this field to
                // onChangeViewModelVersion. When the view model is null, null is passed, which
                // leaves the slot with nothing to observe.
                updateRegistration(0, viewModelVersion);
                if (viewModelVersion != null) {
                    version = viewModelVersion.get();
                }
            }
            if ((0x36L & dirtyFlags) != 0L) {
                ObservableField<Boolean> viewModelIsBroadcast;
                if (viewModel != null) {
                    viewModelIsBroadcast = viewModel.isBroadcast;
                } else {
                    viewModelIsBroadcast = null;
                }
                updateRegistration(1, viewModelIsBroadcast);
                // A null field or a null value unboxes to false, so a missing view model looks
                // like not broadcasting.
                isBroadcast = DynamicUtil.safeUnbox(viewModelIsBroadcast != null ? viewModelIsBroadcast.get() : null);
                if ((0x32L & dirtyFlags) != 0L) {
                    if (isBroadcast) {
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }
                // The 0x400 (not broadcasting) bit is what lets the background block below choose
                // between the red and the light purple background.
                if ((0x36L & dirtyFlags) != 0L) {
                    if (isBroadcast) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
                if ((0x32L & dirtyFlags) != 0L) {
                    if (isBroadcast) {
                        bindButtonTextColor = getColorFromResource(this.bindButton, R.color.white_three_apha);
                    } else {
                        bindButtonTextColor = getColorFromResource(this.bindButton, android.R.color.white);
                    }
                    // The button is enabled only while not broadcasting.
                    bindButtonEnabled = DynamicUtil.safeUnbox(Boolean.valueOf(!isBroadcast));
                }
            }
            if ((0x34L & dirtyFlags) != 0L) {
                if (viewModel != null) {
                    viewModelIsBound = viewModel.isBound;
                } else {
                    viewModelIsBound = null;
                }
                updateRegistration(2, viewModelIsBound);
                if (viewModelIsBound != null) {
                    isBoundValue = viewModelIsBound.get();
                } else {
                    isBoundValue = null;
                }
                // A null isBound unboxes to false, so the button shows the bind text.
                boolean isBound = DynamicUtil.safeUnbox(isBoundValue);
                if ((0x400L & dirtyFlags) != 0L) {
                    if (isBound) {
                        dirtyFlags |= 0x80L;
                    } else {
                        dirtyFlags |= 0x40L;
                    }
                }
                if ((0x34L & dirtyFlags) != 0L) {
                    if (isBound) {
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                    }
                }
                bindButtonText = isBound ? this.bindButton.getResources().getString(R.string.set_unbind)
                        : this.bindButton.getResources().getString(R.string.set_bind);
            } else {
                viewModelIsBound = null;
                isBoundValue = null;
                bindButtonText = null;
            }
        } else {
            viewModelIsBound = null;
            isBoundValue = null;
            bindButtonText = null;
            bindButtonTextColor = 0;
            version = null;
            isBroadcast = false;
            bindButtonEnabled = false;
        }
        Drawable bindButtonBackground;
        // Trace: isBroadcast turns false, so onChangeViewModelIsBroadcast sets 0x2. The block
        // above then sets 0x400, and this block reads isBound. If it is true the background
        // becomes shape_light_red, otherwise shape_light_purple.
        if ((0x400L & dirtyFlags) != 0L) {
            if (viewModel != null) {
                viewModelIsBound = viewModel.isBound;
            }
            updateRegistration(2, viewModelIsBound);
            // If the field is null, this falls back to the value read in the 0x34 block, which may
            // also be null and then counts as false.
            boolean isBound = DynamicUtil.safeUnbox(viewModelIsBound != null ? viewModelIsBound.get() : isBoundValue);
            if ((0x400L & dirtyFlags) != 0L) {
                if (isBound) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
            if ((0x34L & dirtyFlags) != 0L) {
                if (isBound) {
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
            }
            bindButtonBackground = isBound ? getDrawableFromResource(this.bindButton, R.drawable.shape_light_red)
                    : getDrawableFromResource(this.bindButton, R.drawable.shape_light_purple);
        } else {
            bindButtonBackground = null;
        }
        // While broadcasting, the dark background replaces the bound/unbound one
        if ((0x36L & dirtyFlags) != 0L) {
            if (isBroadcast) {
                bindButtonBackground = getDrawableFromResource(this.bindButton, R.drawable.shape_dark_purple);
            }
        } else {
            bindButtonBackground = null;
        }
        // The listeners and typefaces do not depend on any variable, so they are applied only on a
        // full rebind.
        if ((0x20L & dirtyFlags) != 0L) {
            TypefaceAdapters.setTypeface(this.bindButton, 2);
            this.bindButton.setOnClickListener(this.bindClickListener);
            this.imageClose.setOnClickListener(this.backClickListener);
            this.tvFeedback.setOnClickListener(this.feedbackClickListener);
            TypefaceAdapters.setTypeface(this.tvSubtitle, 2);
            this.tvSubtitle.setOnClickListener(this.aboutClickListener);
        }
        if ((0x36L & dirtyFlags) != 0L) {
            ViewBindingAdapter.setBackground(this.bindButton, bindButtonBackground);
        }
        if ((0x32L & dirtyFlags) != 0L) {
            this.bindButton.setEnabled(bindButtonEnabled);
            this.bindButton.setTextColor(bindButtonTextColor);
        }
        // 0x34 is isBound, view model or full rebind. A change to isBroadcast alone leaves the
        // button text as it is.
        if ((0x34L & dirtyFlags) != 0L) {
            TextViewBindingAdapter.setText(this.bindButton, bindButtonText);
        }
        if ((0x31L & dirtyFlags) != 0L) {
            TextViewBindingAdapter.setText(this.tvSubtitle, version);
        }
    }

    @Override
    public boolean hasPendingBindings() {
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
            this.dirtyFlags = 32;
        }
        requestRebind();
    }

    /**
     * Ids 28 and 29 are the same ids these setters pass to notifyPropertyChanged. Any other id
     * returns false, and the variable is ignored.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (28 == variableId) {
            this.setPresenter((SettingActivity.SettingEvents) variable);
        } else if (29 == variableId) {
            setViewModel((SettingViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Bit 0x8 is in none of executeBindings' masks. A new presenter updates no view; the click
     * callbacks pick it up when a click happens.
     */
    public void setPresenter(@Nullable SettingActivity.SettingEvents Presenter) {
        this.presenter = Presenter;
        synchronized (this) {
            this.dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    /**
     * Bit 0x10 is in every field mask. Setting a view model, even null, re-reads all three fields
     * and moves each registration to the new model's fields.
     */
    public void setViewModel(@Nullable SettingViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            this.dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModelVersion((ObservableField) object, fieldId);
            case 1:
                return onChangeViewModelIsBroadcast((ObservableField) object, fieldId);
            case 2:
                return onChangeViewModelIsBound((ObservableField) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeViewModelVersion(ObservableField<String> ViewModelVersion, int fieldId) {
        // Only a change reported with field id 0 sets the bit; any other id returns false.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        return true;
    }

    private boolean onChangeViewModelIsBroadcast(ObservableField<Boolean> ViewModelIsBroadcast, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        return true;
    }

    private boolean onChangeViewModelIsBound(ObservableField<Boolean> ViewModelIsBound, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 0x4L;
        }
        return true;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        switch (sourceId) {
            case 1: {
                SettingActivity.SettingEvents presenter = this.presenter;
                boolean presenterNotNull = presenter != null;
                if (presenterNotNull) {
                    presenter.onBackClick();
                }
                break;
            }
            case 2: {
                SettingActivity.SettingEvents presenter = this.presenter;
                boolean presenterNotNull = presenter != null;
                if (presenterNotNull) {
                    presenter.onBindClick();
                }
                break;
            }
            case 3: {
                SettingActivity.SettingEvents presenter = this.presenter;
                boolean presenterNotNull = presenter != null;
                if (presenterNotNull) {
                    presenter.onAboutClick();
                }
                break;
            }
            // Source 4 is tvFeedback, which calls onFeedbackClick.
            case 4: {
                SettingActivity.SettingEvents presenter = this.presenter;
                boolean presenterNotNull = presenter != null;
                if (presenterNotNull) {
                    presenter.onFeedbackClick();
                }
                break;
            }
            default:
                break;
        }
    }

    @NonNull
    public static ActivitySettingBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/activity_setting_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivitySettingBinding(bindingComponent, view);
    }
}
