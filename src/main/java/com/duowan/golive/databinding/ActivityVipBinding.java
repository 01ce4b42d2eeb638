/*
 * Binds the VIP code screen to a VerifyVipCodeActivity.ClickHandler presenter. Nothing is
 * observed. executeBindings acts only on a full rebind: it attaches the submit and back listeners
 * and sets typefaces on four views. Clicks are routed through _internalCallbackOnClick to
 * whichever presenter is set at that moment.
 */
package com.duowan.golive.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.golive.R;
import com.duowan.golive.TypefaceAdapters;
import com.duowan.golive.VerifyVipCodeActivity;

public class ActivityVipBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 7 and 8 are found by id. Slots 0 to 6 come from the layout's binding tags.
        sViewsWithIds.put(R.id.tv_twinko_vip, 7);
        sViewsWithIds.put(R.id.iv_code_error, 8);
    }

    @NonNull
    public final Button btnSubmit;
    @NonNull
    public final EditText etVipCode;
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final ImageView ivCodeError;
    @NonNull
    public final TextView tvHint;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvTwinkoVip;
    @NonNull
    public final TextView tvVipDesc;
    
    @Nullable
    private VerifyVipCodeActivity.ClickHandler presenter;
    private long dirtyFlags;
    
    @NonNull
    private final ConstraintLayout rootLayout;
    @Nullable
    private final View.OnClickListener clickListenerSubmit;
    @Nullable
    private final View.OnClickListener clickListenerBack;

    public ActivityVipBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 observable slots: this binding registers no observable fields, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1L;

        // mapBindings fills 9 slots; ivCodeError and tvTwinkoVip keep their tags because they were
        // found by id.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.btnSubmit = (Button) bindings[5];
        this.btnSubmit.setTag(null);
        this.etVipCode = (EditText) bindings[4];
        this.etVipCode.setTag(null);
        this.ivBack = (ImageView) bindings[1];
        this.ivBack.setTag(null);
        this.ivCodeError = (ImageView) bindings[8];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvTitle = (TextView) bindings[6];
        this.tvTitle.setTag(null);
        this.tvHint = (TextView) bindings[3];
        this.tvHint.setTag(null);
        this.tvTwinkoVip = (TextView) bindings[7];
        this.tvVipDesc = (TextView) bindings[2];
        this.tvVipDesc.setTag(null);
        setRootTag(root);
        // The source ids 1 and 2 select the case in _internalCallbackOnClick: 1 is back and 2 is
        // submit.
        this.clickListenerSubmit = new OnClickListener(this, 2);
        this.clickListenerBack = new OnClickListener(this, 1);
        // Replaces the -1 with only the full rebind bit 0x2 and schedules the first bind.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The bits are copied and cleared under the lock, so a setter running during the update
        // marks the next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // The presenter is read but not used here; the listeners fetch it again at click time.
        VerifyVipCodeActivity.ClickHandler presenter = this.presenter;
        // Bit 0x2 is the full rebind requested by invalidateAll
        if ((dirtyFlags & 2L) != 0L) {
            this.btnSubmit.setOnClickListener(this.clickListenerSubmit);
            TypefaceAdapters.setTypeface(this.etVipCode, 1);
            this.ivBack.setOnClickListener(this.clickListenerBack);
            TypefaceAdapters.setTypeface(this.tvTitle, 1);
            TypefaceAdapters.setTypeface(this.tvHint, 1);
            TypefaceAdapters.setTypeface(this.tvVipDesc, 1);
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
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Id 14 matches the id setPresenter passes to notifyPropertyChanged. Other ids return
        // false and leave the binding unchanged.
        if (variableId == 14) {
            setPresenter((VerifyVipCodeActivity.ClickHandler) variable);
            return true;
        }
        return false;
    }

    public void setPresenter(@Nullable VerifyVipCodeActivity.ClickHandler Presenter) {
        this.presenter = Presenter;
        // Bit 0x1 is never tested in executeBindings. Setting a presenter makes hasPendingBindings
        // true and triggers a pass that changes no view.
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // A click with no presenter set does nothing.
        switch (sourceId) {
            case 1: {
                VerifyVipCodeActivity.ClickHandler presenter = this.presenter;
                boolean presenterNotNull = presenter != null;
                if (presenterNotNull) {
                    presenter.onClose();
                }
                break;
            }
            case 2: {
                VerifyVipCodeActivity.ClickHandler presenter = this.presenter;
                boolean presenterNotNull = presenter != null;
                if (presenterNotNull) {
                    presenter.onVerify();
                }
                break;
            }
            default:
                break;
        }
    }

    @NonNull
    public static ActivityVipBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/activity_vip_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityVipBinding(bindingComponent, view);
    }
}
