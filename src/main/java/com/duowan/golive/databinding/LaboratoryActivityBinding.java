/*
 * Two-way binds a layout with a check box, a text field and a radio group to three observables of
 * an optional view model: useTestStreamUrl, testStreamUrl and encodeType. Model changes arrive
 * through onFieldChange, which sets one dirty bit per observable. executeBindings reads those
 * bits, re-registers the observables it reads and pushes their values into the widgets. User edits
 * flow back through three inverse listeners that write each widget's value into the matching
 * observable. The dirty bits are 1 for the text, 2 for the check box, 4 for the encoding, 8 for a
 * replaced view model and 16 for a full rebind.
 */
package com.duowan.golive.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.RadioGroupBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.duowan.golive.R;
import com.duowan.golive.setting.LaboratoryViewModel;

public class LaboratoryActivityBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The four radio buttons are never bound, so this table gives them slots 4 to 7; the bound
     * views and the root take slots 0 to 3.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final CheckBox checkBox;
    public final EditText editText;
    private final LinearLayout rootLayout;
    public final RadioButton radioHardH264;
    public final RadioButton radioHardH265;
    public final RadioButton radioSoftH265;
    public final RadioButton radioSoftX264;
    public final RadioGroup radioGroup;
    @Nullable
    private LaboratoryViewModel viewModel;
    /**
     * Writes the check box state into useTestStreamUrl when the user toggles it. With no view
     * model or a null observable, the change stays in the widget only.
     */
    private InverseBindingListener checkBoxListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checkBoxChecked = checkBox.isChecked();
            LaboratoryViewModel viewModel = LaboratoryActivityBinding.this.viewModel;
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                ObservableBoolean viewModelUseTestStreamUrl = viewModel.useTestStreamUrl;
                boolean viewModelUseTestStreamUrlJavaLangObjectNull = (viewModelUseTestStreamUrl) != (null);
                if (viewModelUseTestStreamUrlJavaLangObjectNull) {
                    viewModelUseTestStreamUrl.set(checkBoxChecked);
                }
            }
        }
    };
    /**
     * Copies the edited text into testStreamUrl on each text change, behind the same two null
     * guards.
     */
    private InverseBindingListener editTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String editTextTextString = TextViewBindingAdapter.getTextString(editText);
            LaboratoryViewModel viewModel = LaboratoryActivityBinding.this.viewModel;
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                ObservableField<String> viewModelTestStreamUrl = viewModel.testStreamUrl;
                boolean viewModelTestStreamUrlJavaLangObjectNull = (viewModelTestStreamUrl) != (null);
                if (viewModelTestStreamUrlJavaLangObjectNull) {
                    viewModelTestStreamUrl.set(editTextTextString);
                }
            }
        }
    };
    /**
     * Stores the checked button's view id, not an index, into encodeType. RadioGroup reports -1
     * when nothing is checked, and that value is stored as is.
     */
    private InverseBindingListener radioGroupListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            int radioGroupCheckedRadioButtonId = radioGroup.getCheckedRadioButtonId();
            LaboratoryViewModel viewModel = LaboratoryActivityBinding.this.viewModel;
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                ObservableInt viewModelEncodeType = viewModel.encodeType;
                boolean viewModelEncodeTypeJavaLangObjectNull = (viewModelEncodeType) != (null);
                if (viewModelEncodeTypeJavaLangObjectNull) {
                    viewModelEncodeType.set(radioGroupCheckedRadioButtonId);
                }
            }
        }
    };
    /**
     * Starts with all bits set, so hasPendingBindings is true until the constructor's
     * invalidateAll narrows the flags to bit 16.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.rb_soft_x264, 4);
        sViewsWithIds.put(R.id.rb_hard_h264, 5);
        sViewsWithIds.put(R.id.rb_soft_h265, 6);
        sViewsWithIds.put(R.id.rb_hard_h265, 7);
    }

    public LaboratoryActivityBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Three observed local fields, matching registration slots 0 to 2 in executeBindings and
        // the cases in onFieldChange.
        super(bindingComponent, root, 3);
        final Object[] objects = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.checkBox = (CheckBox) objects[1];
        this.checkBox.setTag(null);
        this.editText = (EditText) objects[2];
        this.editText.setTag(null);
        this.rootLayout = (LinearLayout) objects[0];
        this.rootLayout.setTag(null);
        this.radioHardH264 = (RadioButton) objects[5];
        this.radioHardH265 = (RadioButton) objects[7];
        this.radioSoftH265 = (RadioButton) objects[6];
        this.radioSoftX264 = (RadioButton) objects[4];
        this.radioGroup = (RadioGroup) objects[3];
        this.radioGroup.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 16 alone suffices because every mask in executeBindings includes it, so each
            // widget is refreshed and the listeners are attached.
            this.mDirtyFlags = 16L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 19 is the only variable accepted; any other id returns false and stores nothing.
        switch (variableId) {
            // binding variable id of viewModel
            case 19 :
                this.setViewModel((LaboratoryViewModel) variable);
                break;
            default :
                variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable LaboratoryViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 8 is part of masks 25, 26 and 28. A new model, or null, therefore refreshes all
            // three widgets and moves the observable registrations to the new model's fields.
            this.mDirtyFlags |= 8L;
        }
        this.notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration: 0 for the test URL, 1 for the
        // check box flag and 2 for the encoding. A true return makes the base class schedule a
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTestStreamUrl((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeViewModelUseTestStreamUrl((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelEncodeType((ObservableInt) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelTestStreamUrl(ObservableField<String> viewModelTestStreamUrl, int fieldId) {
        // Only field id 0, a change of the whole observable value, marks the binding dirty; other
        // ids return false and cause no rebind.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelUseTestStreamUrl(ObservableBoolean viewModelUseTestStreamUrl, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelEncodeType(ObservableInt viewModelEncodeType, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are read and cleared under the lock. A change arriving during this pass then
        // sets fresh bits and gets its own pass instead of being wiped.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        boolean viewModelUseTestStreamUrlGet = false;
        String viewModelTestStreamUrlGet = null;
        int viewModelEncodeTypeGet = 0;
        LaboratoryViewModel viewModel = this.viewModel;
        // 31 is the union of all five bits. Each mask below is 16 | 8 plus one observable's bit:
        // 25 for the text, 26 for the check box and 28 for the encoding. Example: when only
        // encodeType fires, the flags are 4. Then 4 & 28 is nonzero, so the radio group is set,
        // while 4 & 25 and 4 & 26 are zero, so the text and check box stay untouched.
        if ((dirtyFlags & 31L) != 0) {
            if ((dirtyFlags & 25L) != 0) {
                ObservableField<String> testStreamUrl = viewModel != null ? viewModel.testStreamUrl : null;
                // Registering in slot 0 replaces any earlier observable in that slot, so after a
                // model swap the old field no longer triggers rebinds; a null argument only drops
                // the registration. If the model or field is null, the defaults of null text,
                // false and 0 reach the widgets.
                this.updateRegistration(0, testStreamUrl);
                if (testStreamUrl != null) {
                    viewModelTestStreamUrlGet = testStreamUrl.get();
                }
            }
            if ((dirtyFlags & 26L) != 0) {
                ObservableBoolean useTestStreamUrl = viewModel != null ? viewModel.useTestStreamUrl : null;
                this.updateRegistration(1, useTestStreamUrl);
                if (useTestStreamUrl != null) {
                    viewModelUseTestStreamUrlGet = useTestStreamUrl.get();
                }
            }
            if ((dirtyFlags & 28) != 0) {
                ObservableInt encodeType = viewModel != null ? viewModel.encodeType : null;
                this.updateRegistration(2, encodeType);
                if (encodeType != null) {
                    viewModelEncodeTypeGet = encodeType.get();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 26L) != 0) {
            // The adapter calls setChecked only when the state differs. This ends the loop in
            // which the listener writes the model and the model change rebinds the box.
            CompoundButtonBindingAdapter.setChecked(this.checkBox, viewModelUseTestStreamUrlGet);
        }
        if ((dirtyFlags & 16L) != 0) {
            // Listeners are attached only on a full rebind. They read the viewModel field when
            // fired, so swapping the model needs no reattachment.
            CompoundButtonBindingAdapter.setListeners(this.checkBox, (android.widget.CompoundButton.OnCheckedChangeListener) null, this.checkBoxListener);
            TextViewBindingAdapter.setTextWatcher(this.editText, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null,
                    (TextViewBindingAdapter.AfterTextChanged) null, this.editTextListener);
            RadioGroupBindingAdapter.setListeners(this.radioGroup, (android.widget.RadioGroup.OnCheckedChangeListener) null,
                    this.radioGroupListener);
        }
        if ((dirtyFlags & 25L) != 0) {
            // The adapter skips the update when the content is already equal. This avoids
            // resetting the text the user is editing and cycling back through editTextListener.
            TextViewBindingAdapter.setText(this.editText, viewModelTestStreamUrlGet);
        }
        if ((dirtyFlags & 28L) != 0) {
            // The stored integer is used as a button view id, and the adapter checks that button
            // only when the id differs from the currently checked one.
            RadioGroupBindingAdapter.setCheckedButton(this.radioGroup, viewModelEncodeTypeGet);
        }
    }

    @NonNull
    public static LaboratoryActivityBinding bind(@NonNull View view,
            @Nullable DataBindingComponent bindingComponent) {
        Object tag = view.getTag();
        // A missing or different root tag means the view was not inflated from this layout, so
        // binding fails before any view is cast.
        if (!"layout/activity_laboratory_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new LaboratoryActivityBinding(bindingComponent, view);
    }
}
