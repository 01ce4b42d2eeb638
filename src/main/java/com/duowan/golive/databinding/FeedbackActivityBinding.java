/*
 * Two-way data binding for the feedback screen, linking a FeedbackViewModel's observable fields to
 * the layout's views and routing clicks to a FeedbackEvents callback. Observed fields and the
 * setters OR bits into mDirtyFlags, one bit per source of change. executeBindings copies and
 * clears those bits, reads only the fields whose bits are set, then writes the values to views.
 * Text typed into the two inputs flows back through the inverse listeners, and clicks come back
 * through _internalCallbackOnClick. With no view model, the count shows 0 and the submit button is
 * not clickable.
 */
package com.duowan.golive.databinding;

import android.databinding.ObservableField;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.golive.R;
import com.duowan.golive.setting.FeedbackActivity;
import com.duowan.golive.setting.FeedbackViewModel;

public class FeedbackActivityBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    // Writes text typed into titleInput back to viewModel.title.
    private InverseBindingListener titleWatcher = new InverseBindingListener() {

        @Override
        public void onChange() {
            String newTitle = TextViewBindingAdapter.getTextString(FeedbackActivityBinding.this.titleInput);
            final FeedbackViewModel viewModel = FeedbackActivityBinding.this.viewModel;
            // Despite its name, this flag is true when a view model is present. Both it and the
            // title field must be non-null before anything is written.
            final boolean viewModelJavaLangObjectNull = (viewModel != null);
            final ObservableField<String> viewModelTitle = (viewModelJavaLangObjectNull) ? viewModel.title : null;

            // Text typed before a view model is set is not stored anywhere and is dropped.
            if ((viewModelJavaLangObjectNull) && (viewModelTitle != null)
            ) {
                viewModelTitle.set(newTitle);
            }
        }
    };
    // Writes text typed into contentInput back to viewModel.content.
    private InverseBindingListener contentWatcher = new InverseBindingListener() {

        @Override
        public void onChange() {
            String newContent = TextViewBindingAdapter.getTextString(FeedbackActivityBinding.this.contentInput);
            final FeedbackViewModel viewModel = FeedbackActivityBinding.this.viewModel;
            final boolean viewModelJavaLangObjectNull = (viewModel != null);
            final ObservableField<String> viewModelContent = (viewModelJavaLangObjectNull) ? viewModel.content : null;

            // Same guard as titleWatcher: with no view model or no content field, typed text is
            // discarded.
            if ((viewModelJavaLangObjectNull) && (viewModelContent != null)
            ) {
                viewModelContent.set(newContent);
            }
        }
    };

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    @Nullable
    private static final SparseIntArray viewIds = new SparseIntArray();
    static {
        // Untagged views are found by id. Slots 0 to 5 belong to the root and the tagged views.
        viewIds.put(R.id.textView5, 6);
        viewIds.put(R.id.relativeLayout, 7);
        viewIds.put(R.id.tv_300, 8);
    }

    /**
     * Starts as all ones until invalidateAll in the constructor replaces it with 0x40.
     */
    private long mDirtyFlags = -1L;

    // views
    @NonNull
    public final Button submitButton;

    @NonNull
    public final EditText titleInput;

    @NonNull
    public final EditText contentInput;

    @NonNull
    public final ImageView closeIcon;

    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final RelativeLayout inputLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final TextView countText;

    @Nullable
    private final View.OnClickListener submitListener;

    @Nullable
    private final View.OnClickListener backListener;
    // variables
    @Nullable
    private FeedbackViewModel viewModel;

    @Nullable
    private FeedbackActivity.FeedbackEvents callback;

    public FeedbackActivityBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 4 is the number of observable slots this binding can register: title, content,
        // hasContent and contentLength, under local ids 0 to 3.
        super(bindingComponent, root, 4);
        // Nine slots: 0 is the root, 1 the close icon, 2 the content input, 3 the count, 4 the
        // title input, 5 the submit button, and 6 to 8 come from viewIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, includes, viewIds);
        this.submitButton = (Button) bindings[5];
        this.submitButton.setTag(null);
        this.titleInput = (EditText) bindings[4];
        this.titleInput.setTag(null);
        this.contentInput = (EditText) bindings[2];
        this.contentInput.setTag(null);
        this.closeIcon = (ImageView) bindings[1];
        this.closeIcon.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.inputLayout = (RelativeLayout) bindings[7];
        this.titleText = (TextView) bindings[6];
        this.hintText = (TextView) bindings[8];
        this.countText = (TextView) bindings[3];
        this.countText.setTag(null);
        setRootTag(root);
        // listeners
        this.submitListener = new android.databinding.generated.callback.OnClickListener(this, 2);
        this.backListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 0x40 is the full-rebind bit. Every mask tested in executeBindings includes it,
                // so the next pass rereads all fields and reattaches the watchers and the close
                // listener.
                mDirtyFlags = 0x40L;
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
        // Id 9 sets the view model and id 8 the callback, matching the ids the setters pass to
        // notifyPropertyChanged. Any other id returns false, telling the caller the value was not
        // taken.
        switch (variableId) {
            case 9:
                setViewModel((FeedbackViewModel) variable);
                return true;
            case 8:
                setCallback((FeedbackActivity.FeedbackEvents) variable);
                return true;
        }
        return false;
    }

    public void setViewModel(@Nullable FeedbackViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x20 is in every view model mask (0x61, 0x62, 0x64, 0x68). A new view model
            // therefore makes the next pass reread all four fields and move the observers onto the
            // new ones.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    public void setCallback(@Nullable FeedbackActivity.FeedbackEvents callback) {
        this.callback = callback;
        synchronized (this) {
            // No mask in executeBindings tests bit 0x10. A click reads this.callback when it
            // happens, so a new callback takes effect without any view being rewritten.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for title, 1 content, 2
        // hasContent, 3 contentLength. Returning true tells the base class that a rebind is
        // needed.
        switch (localFieldId) {
            case 0 :
                return updateTitleField((ObservableField<String>) object, fieldId);
            case 1 :
                return updateContentField((ObservableField<String>) object, fieldId);
            case 2 :
                return updateHasContentField((ObservableField<Boolean>) object, fieldId);
            case 3 :
                return updateContentLengthField((ObservableField<Integer>) object, fieldId);
        }
        return false;
    }
    private boolean updateTitleField(ObservableField<String> viewModelTitle, int fieldId) {
        // Field id 0 means the whole observable value changed. Only then is the title bit 0x1 set
        // and true returned.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean updateContentField(ObservableField<String> viewModelContent, int fieldId) {
        // Sets 0x2, so the next pass rereads content and rewrites contentInput.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean updateHasContentField(ObservableField<Boolean> viewModelHasContent, int fieldId) {
        // Sets 0x4, so the next pass restyles the submit button and updates whether it can be
        // clicked.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean updateContentLengthField(ObservableField<Integer> viewModelContentLength, int fieldId) {
        // Sets 0x8, so the next pass rewrites countText.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // These defaults are applied only by view writes guarded by the same mask as the read that
        // would fill them, so a skipped section never pushes a default to a view.
        String viewModelTitleGet = null;
        int submitBackgroundId = 0;
        Boolean viewModelHasContentGet = null;
        ObservableField<String> viewModelTitle = null;
        String viewModelContentLengthString = null;
        Integer viewModelContentLengthGet = null;
        Drawable submitBackground = null;
        int submitTextColor = 0;
        ObservableField<String> viewModelContent = null;
        ObservableField<Boolean> viewModelHasContent = null;
        String viewModelContentGet = null;
        ObservableField<Integer> viewModelContentLength = null;
        boolean viewModelHasContentGetBooleanValue = false;
        boolean viewModelContentLengthStringIsNull = false;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        FeedbackActivity.FeedbackEvents callback = this.callback;
        FeedbackViewModel viewModel = this.viewModel;


        // 0x6f covers the four field bits, the view model bit and the full-rebind bit. If none of
        // them is set, no view model values are read in this pass.
        if ((dirtyFlags & 0x6fL) != 0) {


            // 0x61 combines title (0x1), view model (0x20) and full rebind (0x40).
            if ((dirtyFlags & 0x61L) != 0) {

                    // read viewModel.title
                    viewModelTitle = (viewModel != null) ? viewModel.title : null;
                    // read viewModel.title.get()
                    viewModelTitleGet = (viewModelTitle != null) ? viewModelTitle.get() : null;
                    // Registers slot 0 on the current title field and drops the observer from any
                    // earlier field, so a replaced view model's title no longer triggers rebinds.
                    updateRegistration(0, viewModelTitle);
            }
            if ((dirtyFlags & 0x62L) != 0) {

                    // read viewModel.content
                    viewModelContent = (viewModel != null) ? viewModel.content : null;
                    // read viewModel.content.get()
                    viewModelContentGet = (viewModelContent != null) ? viewModelContent.get() : null;
                    // Same for slot 1: only the current content field is observed.
                    updateRegistration(1, viewModelContent);
            }
            if ((dirtyFlags & 0x64L) != 0) {

                    // read viewModel.hasContent
                    viewModelHasContent = (viewModel != null) ? viewModel.hasContent : null;
                    updateRegistration(2, viewModelHasContent);


                    // read viewModel.hasContent.get()
                    viewModelHasContentGet = (viewModelHasContent != null) ? viewModelHasContent.get() : null;


                    // read viewModel.hasContent.get().booleanValue()
                    viewModelHasContentGetBooleanValue = DynamicUtil.safeUnbox(viewModelHasContentGet);
                // Bits 0x80 to 0x400 only record which branch was taken here. No later check in
                // this method reads them.
                if((dirtyFlags & 0x64L) != 0) {
                    if(viewModelHasContentGetBooleanValue) {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                    }
                }


                    // hasContent true: light purple background and white text; otherwise dark purple and dark gray
                    submitBackgroundId = ((viewModelHasContentGetBooleanValue) ? (R.drawable.shape_light_purple) : (R.drawable.shape_dark_purple));
                    // Looked up through submitButton each time hasContent or the view model
                    // changes. The id picked just above decides which drawable is used.
                    submitBackground = getDrawableFromResource(submitButton, submitBackgroundId);


                    // The conditional evaluates only one branch, so only the chosen colour is
                    // looked up.
                    submitTextColor = ((viewModelHasContentGetBooleanValue) ? (getColorFromResource(submitButton, android.R.color.white)) : (getColorFromResource(submitButton, R.color.dark_gray)));
            }
            if ((dirtyFlags & 0x68L) != 0) {

                    // read viewModel.contentLength
                    viewModelContentLength = (viewModel != null) ? viewModel.contentLength : null;
                    updateRegistration(3, viewModelContentLength);
                    // read viewModel.contentLength.get()
                    viewModelContentLengthGet = (viewModelContentLength != null) ? viewModelContentLength.get() : null;

                    // read String.valueOf(viewModel.contentLength.get())
                    viewModelContentLengthString = String.valueOf(DynamicUtil.safeUnbox(viewModelContentLengthGet));


                    // read String.valueOf(viewModel.contentLength.get()) == null
                    viewModelContentLengthStringIsNull = (viewModelContentLengthString) == (null);
                if((dirtyFlags & 0x68L) != 0) {
                    if(viewModelContentLengthStringIsNull) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }
            }
        }
        if ((dirtyFlags & 0x68L) != 0) {

            // Each view write below uses the same mask as the read that produced its value, so
            // only views whose sources changed are touched.
            TextViewBindingAdapter.setText(this.countText, ((viewModelContentLengthStringIsNull) ? ("0") : (viewModelContentLengthString)));
        }
        if ((dirtyFlags & 0x64L) != 0) {

            ViewBindingAdapter.setBackground(this.submitButton, submitBackground);
            this.submitButton.setTextColor((submitTextColor));
            // The submit listener stays attached, but the button's clickable state follows
            // hasContent, so taps reach onSubmit only while hasContent is true.
            ViewBindingAdapter.setOnClick(this.submitButton, this.submitListener, viewModelHasContentGetBooleanValue);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            // TextViewBindingAdapter.setText skips the write when the text is unchanged, so a
            // value echoed back by titleWatcher does not reset the input.
            TextViewBindingAdapter.setText(this.titleInput, viewModelTitleGet);
        }
        // The watchers and the close listener are attached only on a full rebind, meaning the
        // first pass after construction or after invalidateAll.
        if ((dirtyFlags & 0x40L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.titleInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, titleWatcher);
            TextViewBindingAdapter.setTextWatcher(this.contentInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, contentWatcher);
            this.closeIcon.setOnClickListener(this.backListener);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            // Same echo behaviour as titleInput, this time for contentWatcher.
            TextViewBindingAdapter.setText(this.contentInput, viewModelContentGet);
        }
    }

    // Dispatches clicks from the generated listeners: 1 = close, 2 = submit.
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg) {
        boolean callbackJavaLangObjectNull = false;



        // The flag is true when a callback is set. Clicks that happen before setCallback do
        // nothing.
        callbackJavaLangObjectNull = (callback) != (null);
        if (callbackJavaLangObjectNull) {
            switch(sourceId) {
                case 2: {
                    callback.onSubmit();
                    break;
                }
                case 1: {
                    callback.onClose();
                    break;
                }
            }
        }
    }
    @NonNull
    public static FeedbackActivityBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged by the activity_feedback layout is accepted; any other view throws.
        if(!"layout/activity_feedback_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FeedbackActivityBinding(bindingComponent, view);
    }
}
