/*
 * Binds the main screen's views to a MainViewModel and a MainActivity.ClickHandler, keeping the
 * views in step with the model's observable fields and sending clicks back to the handler. The
 * setters and observable-field callbacks only set bits in mDirtyFlags and ask for a rebind.
 * executeBindings later takes a snapshot of those bits, clears them, and updates just the views
 * whose inputs changed, registering each observable slot again as it reads it. Click listeners
 * built in the constructor carry source ids that _internalCallbackOnClick maps to handler methods.
 * The edit text writes its content back into viewModel.title through an inverse listener, and bind
 * checks the root view's tag before constructing.
 */
package com.duowan.golive.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.golive.MainActivity;
import com.duowan.golive.MainViewModel;
import com.duowan.golive.R;
import com.duowan.golive.TypefaceAdapters;

/**
 * Implements the callback Listener so that every view click funnels into _internalCallbackOnClick
 * with the source id fixed when its listener was built.
 */
public class ActivityMainBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    /**
     * Null because this layout has no included sub-layouts to bind.
     */
    @android.support.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Holds views that mapBindings locates by resource id rather than by binding tag; each is
     * given a fixed index in the bindings array.
     */
    @android.support.annotation.Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Indices 16 to 21 sit after the 0 to 15 range used by views with binding expressions, so
        // the constructor does not clear tags on these six views.
        sViewsWithIds.put(R.id.cl_root, 16);
        sViewsWithIds.put(R.id.iv_home_logo, 17);
        sViewsWithIds.put(R.id.ll_vip_icon, 18);
        sViewsWithIds.put(R.id.ll_start_to_broadcast, 19);
        sViewsWithIds.put(R.id.ll_vip_guest, 20);
        sViewsWithIds.put(R.id.tv_vip_title, 21);
    }

    @android.support.annotation.NonNull
    public final Button cancelButton;
    @android.support.annotation.NonNull
    public final Button startButton;
    @android.support.annotation.NonNull
    public final ConstraintLayout rootLayout;
    @android.support.annotation.NonNull
    public final EditText editText;
    @android.support.annotation.NonNull
    public final ImageView homeLogo;
    @android.support.annotation.NonNull
    public final ImageView settingsImage;
    @android.support.annotation.NonNull
    public final ImageView vipCodeImage;
    @android.support.annotation.NonNull
    public final ImageView vipIcon;
    @android.support.annotation.NonNull
    public final LinearLayout startToBroadcastLayout;
    @android.support.annotation.NonNull
    public final LinearLayout vipGuestLayout;
    @android.support.annotation.NonNull
    public final LinearLayout vipIconLayout;
    /**
     * The root scroll view at index 0. It is kept private because no public accessor is needed for
     * it.
     */
    @android.support.annotation.NonNull
    private final NestedScrollView mboundView0;
    @android.support.annotation.NonNull
    public final RecyclerView recyclerView;
    @android.support.annotation.NonNull
    public final TextView hintText;
    @android.support.annotation.NonNull
    public final TextView tipText;
    @android.support.annotation.NonNull
    public final TextView nameText;
    @android.support.annotation.NonNull
    public final TextView tagText;
    @android.support.annotation.NonNull
    public final TextView subtitleText;
    @android.support.annotation.NonNull
    public final TextView vipDescText;
    @android.support.annotation.NonNull
    public final TextView actionText;
    @android.support.annotation.NonNull
    public final TextView vipTitleText;
    @android.support.annotation.NonNull
    public final View overlayView;
    /**
     * The number in each callback field's name is not its source id; the constructor pairs each
     * field with the id that _internalCallbackOnClick switches on.
     */
    @android.support.annotation.Nullable
    private final View.OnClickListener mCallback16;
    @android.support.annotation.Nullable
    private final View.OnClickListener mCallback22;
    @android.support.annotation.Nullable
    private final View.OnClickListener mCallback15;
    @android.support.annotation.Nullable
    private final View.OnClickListener mCallback21;
    @android.support.annotation.Nullable
    private final View.OnClickListener mCallback20;
    @android.support.annotation.Nullable
    private final View.OnClickListener mCallback19;
    @android.support.annotation.Nullable
    private final View.OnClickListener mCallback18;
    @android.support.annotation.Nullable
    private final View.OnClickListener mCallback17;
    @android.support.annotation.Nullable
    private final View.OnClickListener mCallback23;
    /**
     * Read once into a local at the start of executeBindings, so a setter call during binding only
     * affects the next pass.
     */
    @android.support.annotation.Nullable
    private MainViewModel mViewModel;
    /**
     * Never read during view updates, only at click time, so changing it needs no view rebinding.
     */
    @android.support.annotation.Nullable
    private MainActivity.ClickHandler mClickHandler;
    // writes the edit text's content back into viewModel.title
    private InverseBindingListener editTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // With no viewModel or no title field the edit is dropped, not stored.
            String newTitle = TextViewBindingAdapter.getTextString(editText);
            MainViewModel viewModel = mViewModel;
            if (viewModel != null) {
                ObservableField<String> viewModelTitle = viewModel.title;
                if (viewModelTitle != null) {
                    // Setting the title fires slot 6, which sets bit 0x40 and schedules a rebind
                    // of editText and tagText.
                    viewModelTitle.set(newTitle);
                }
            }
        }
    };
    // bits 0-6: observable fields, 0x80: viewModel, 0x100: clickHandler, 0x200: full rebind
    private long mDirtyFlags = -1L;

    public ActivityMainBinding(@android.support.annotation.NonNull DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
        // The 7 is the number of observable slots, matching cases 0 to 6 in onFieldChange and the
        // updateRegistration calls in executeBindings.
        super(bindingComponent, root, 7);
        // Collects the 22 views into an array by index: 0 to 15 through binding tags in the layout
        // and 16 to 21 through sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds);
        this.cancelButton = (Button) bindings[12];
        this.cancelButton.setTag(null);
        this.startButton = (Button) bindings[11];
        this.startButton.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[16];
        this.editText = (EditText) bindings[10];
        this.editText.setTag(null);
        this.homeLogo = (ImageView) bindings[17];
        this.settingsImage = (ImageView) bindings[1];
        this.settingsImage.setTag(null);
        this.vipCodeImage = (ImageView) bindings[3];
        this.vipCodeImage.setTag(null);
        this.vipIcon = (ImageView) bindings[4];
        this.vipIcon.setTag(null);
        this.startToBroadcastLayout = (LinearLayout) bindings[19];
        this.vipGuestLayout = (LinearLayout) bindings[20];
        this.vipIconLayout = (LinearLayout) bindings[18];
        this.mboundView0 = (NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.recyclerView = (RecyclerView) bindings[6];
        this.recyclerView.setTag(null);
        this.hintText = (TextView) bindings[8];
        this.hintText.setTag(null);
        this.tipText = (TextView) bindings[5];
        this.tipText.setTag(null);
        this.nameText = (TextView) bindings[7];
        this.nameText.setTag(null);
        this.tagText = (TextView) bindings[9];
        this.tagText.setTag(null);
        this.subtitleText = (TextView) bindings[2];
        this.subtitleText.setTag(null);
        this.vipDescText = (TextView) bindings[14];
        this.vipDescText.setTag(null);
        this.actionText = (TextView) bindings[15];
        this.actionText.setTag(null);
        this.vipTitleText = (TextView) bindings[21];
        this.overlayView = (View) bindings[13];
        this.overlayView.setTag(null);
        // Ties the binding to the root view, so the binding for this layout can later be looked up
        // from that view.
        setRootTag(root);
        // listeners
        mCallback16 = new android.databinding.generated.callback.OnClickListener(this, 2);
        mCallback22 = new android.databinding.generated.callback.OnClickListener(this, 9);
        mCallback15 = new android.databinding.generated.callback.OnClickListener(this, 1);
        mCallback21 = new android.databinding.generated.callback.OnClickListener(this, 8);
        mCallback20 = new android.databinding.generated.callback.OnClickListener(this, 7);
        mCallback19 = new android.databinding.generated.callback.OnClickListener(this, 6);
        mCallback18 = new android.databinding.generated.callback.OnClickListener(this, 5);
        mCallback17 = new android.databinding.generated.callback.OnClickListener(this, 4);
        mCallback23 = new android.databinding.generated.callback.OnClickListener(this, 3);
        // Replaces the all-ones starting value with just the full-rebind bit, so the first
        // executeBindings reads every field and installs listeners and typefaces.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x200 is part of every top-level mask in
            // executeBindings and so already forces each view update; bits set earlier add
            // nothing.
            mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending, including 0x100 alone, although a clickHandler-only
        // change updates no views.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @android.support.annotation.Nullable Object variable) {
        // 22 selects the view model and 21 the click handler. Any other id returns false so the
        // caller can tell that this binding has no such variable.
        if (variableId == 22) {
            setViewModel((MainViewModel) variable);
        } else if (variableId == 21) {
            setClickHandler((MainActivity.ClickHandler) variable);
        } else {
            return false;
        }
        return true;
    }

    public void setViewModel(@android.support.annotation.Nullable MainViewModel ViewModel) {
        // The new model is not checked against the old one, so assigning the same instance still
        // causes a full reread of its fields.
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Bit 0x80 is in every observable mask, so the next pass rereads all seven fields from
            // the new model and moves each slot's registration over to them.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    public void setClickHandler(@android.support.annotation.Nullable MainActivity.ClickHandler ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized (this) {
            mDirtyFlags |= 0x100L;
        }
        // Only bit 0x100 is set, so the pass that follows skips the 0x2ff view-model section and
        // the 0x200 setup and touches no views.
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    /**
     * Slots as registered in executeBindings: 0 platformName, 1 isTwitchBound, 2 welcomeText, 3
     * isBroadcasting, 4 gameName, 5 isVip, 6 title. Each handler below only sets its slot's bit.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelPlatformName((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeViewModelIsTwitchBound((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelWelcomeText((ObservableField<String>) object, fieldId);
            case 3 :
                return onChangeViewModelIsBroadcasting((ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeViewModelGameName((ObservableField<String>) object, fieldId);
            case 5 :
                return onChangeViewModelIsVip((ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeViewModelTitle((ObservableField<String>) object, fieldId);
        }
        // Unknown slots return false, which tells the base class that nothing changed and no
        // rebind is needed.
        return false;
    }

    private boolean onChangeViewModelPlatformName(ObservableField<String> ViewModelPlatformName, int fieldId) {
        // Only field id 0 counts, the id an ObservableField or ObservableBoolean reports when its
        // whole value is set. Other ids return false and cause no rebind.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelIsTwitchBound(ObservableBoolean ViewModelIsTwitchBound, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelWelcomeText(ObservableField<String> ViewModelWelcomeText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelIsBroadcasting(ObservableBoolean ViewModelIsBroadcasting, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelGameName(ObservableField<String> ViewModelGameName, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelIsVip(ObservableBoolean ViewModelIsVip, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelTitle(ObservableField<String> ViewModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared inside one lock, so a change that arrives while views
        // are being updated sets fresh bits for another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Drawable startButtonBackground = null;
        ObservableField<String> viewModelPlatformName = null;
        int nameTextVisibility = 0;
        Drawable vipCodeImageDrawable = null;
        boolean viewModelIsBroadcastingGet = false;
        MainViewModel viewModel = mViewModel;
        String viewModelWelcomeTextGet = null;
        int startButtonTextColor = 0;
        ObservableField<String> viewModelGameName = null;
        final MainActivity.ClickHandler clickHandler = mClickHandler;
        String viewModelGameNameGet = null;
        boolean notBroadcasting = false;
        int editTextTextColor = 0;
        boolean viewModelGameNameNull = false;
        String startButtonText = null;
        int vipIconVisibility = 0;
        int cancelButtonVisibility = 0;
        boolean viewModelIsVipGet = false;
        int tagTextVisibility = 0;
        String viewModelTitleGet = null;

        // 0x2ff covers the seven field bits, viewModel and full rebind but not 0x100, so a
        // clickHandler change alone skips every read below.
        if ((dirtyFlags & 0x2ffL) != 0) {

            if ((dirtyFlags & 0x281L) != 0) {

                // read viewModel.platformName
                if (viewModel != null) {
                    viewModelPlatformName = viewModel.platformName;
                }
                // Registration ties later changes of platformName to onFieldChange case 0. When
                // the model is null the slot is registered with null, so the previous model's
                // field no longer triggers rebinds.
                updateRegistration(0, viewModelPlatformName);

                // read TextUtils.isEmpty(viewModel.platformName.get())
                boolean platformNameEmpty = TextUtils.isEmpty(viewModelPlatformName != null ? viewModelPlatformName.get() : null);
                // The branch bits set from here on exist only in the local copy and never reach
                // mDirtyFlags. Later tests use 0x4000, 0x400000 and 0x1000000000 to pick dependent
                // steps.
                if ((dirtyFlags & 0x281L) != 0) {
                    if (platformNameEmpty) {
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x200000L;
                    }
                    else {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x100000L;
                    }
                }
                // A null or empty platformName gives a dark purple background with dark gray text,
                // and any other name gives light purple with white text. For example, "" gives
                // dark purple.
                startButtonBackground = platformNameEmpty ? getDrawableFromResource(startButton, R.drawable.shape_dark_purple) : getDrawableFromResource(startButton, R.drawable.shape_light_purple);
                startButtonTextColor = platformNameEmpty ? getColorFromResource(startButton, R.color.dark_gray) : getColorFromResource(startButton, android.R.color.white);
            }
            // Feeds subtitleText further down. A null model or field leaves the text null.
            if ((dirtyFlags & 0x284L) != 0) {

                // read viewModel.welcomeText
                ObservableField<String> viewModelWelcomeText = null;
                if (viewModel != null) {
                    viewModelWelcomeText = viewModel.welcomeText;
                }
                updateRegistration(2, viewModelWelcomeText);

                if (viewModelWelcomeText != null) {
                    viewModelWelcomeTextGet = viewModelWelcomeText.get();
                }
            }
            // The mask 0x298 also covers gameName, so the broadcasting value is read again when
            // only the game changes, because hintTextColor below needs both values.
            if ((dirtyFlags & 0x298L) != 0) {

                // read viewModel.isBroadcasting
                ObservableBoolean viewModelIsBroadcasting = null;
                if (viewModel != null) {
                    viewModelIsBroadcasting = viewModel.isBroadcasting;
                }
                // A null model or field leaves viewModelIsBroadcastingGet false, so the views fall
                // back to their not-broadcasting state.
                updateRegistration(3, viewModelIsBroadcasting);

                if (viewModelIsBroadcasting != null) {
                    viewModelIsBroadcastingGet = viewModelIsBroadcasting.get();
                }
                if ((dirtyFlags & 0x298L) != 0) {
                    if (viewModelIsBroadcastingGet) {
                        dirtyFlags |= 0x8000L;
                    }
                    else {
                        dirtyFlags |= 0x4000L;
                    }
                }
                if ((dirtyFlags & 0x288L) != 0) {
                    if (viewModelIsBroadcastingGet) {
                        dirtyFlags |= 0x2000000L;
                        dirtyFlags |= 0x8000000L;
                        dirtyFlags |= 0x800000000L;
                    }
                    else {
                        dirtyFlags |= 0x1000000L;
                        dirtyFlags |= 0x4000000L;
                        dirtyFlags |= 0x400000000L;
                    }
                }
                // Only isBroadcasting, viewModel or full rebind recompute these. For example,
                // broadcasting true gives dark gray edit text, a visible cancel button, the
                // main_share label and a locked editor, while false gives white text, an INVISIBLE
                // cancel button and main_start.
                if ((dirtyFlags & 0x288L) != 0) {
                    editTextTextColor = viewModelIsBroadcastingGet ? getColorFromResource(editText, R.color.dark_gray) : getColorFromResource(editText, android.R.color.white);
                    cancelButtonVisibility = viewModelIsBroadcastingGet ? View.VISIBLE : View.INVISIBLE;
                    notBroadcasting = !viewModelIsBroadcastingGet;
                    startButtonText = viewModelIsBroadcastingGet ? startButton.getResources().getString(R.string.main_share)
                            : startButton.getResources().getString(R.string.main_start);
                }
            }
            // Two flags are derived here: gameNameEmpty drives nameText visibility, and
            // viewModelGameNameNull picks the hint text, so null and "" are handled differently.
            if ((dirtyFlags & 0x290L) != 0) {

                // read viewModel.gameName
                if (viewModel != null) {
                    viewModelGameName = viewModel.gameName;
                }
                updateRegistration(4, viewModelGameName);
                if (viewModelGameName != null) {
                    viewModelGameNameGet = viewModelGameName.get();
                }
                boolean gameNameEmpty = TextUtils.isEmpty(viewModelGameNameGet);
                viewModelGameNameNull = viewModelGameNameGet == null;
                if ((dirtyFlags & 0x290L) != 0) {
                    if (gameNameEmpty) {
                        dirtyFlags |= 0x2000L;
                    }
                    else {
                        dirtyFlags |= 0x1000L;
                    }
                }
                if ((dirtyFlags & 0x290L) != 0) {
                    if (viewModelGameNameNull) {
                        dirtyFlags |= 0x800000L;
                    }
                    else {
                        dirtyFlags |= 0x400000L;
                    }
                }
                // INVISIBLE rather than GONE keeps nameText's space when gameName is null or
                // empty.
                nameTextVisibility = gameNameEmpty ? View.INVISIBLE : View.VISIBLE;
            }
            // The mask 0x2a2 includes the isTwitchBound bit, so a change to that field also
            // rereads isVip, which decides whether isTwitchBound matters at all.
            if ((dirtyFlags & 0x2a2L) != 0) {

                // read viewModel.isVip
                ObservableBoolean viewModelIsVip = null;
                if (viewModel != null) {
                    viewModelIsVip = viewModel.isVip;
                }
                updateRegistration(5, viewModelIsVip);

                if (viewModelIsVip != null) {
                    viewModelIsVipGet = viewModelIsVip.get();
                }
                if ((dirtyFlags & 0x2a0L) != 0) {
                    if (viewModelIsVipGet) {
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x20000000L;
                    }
                    else {
                        dirtyFlags |= 0x10000L;
                        dirtyFlags |= 0x10000000L;
                    }
                }
                if ((dirtyFlags & 0x2a2L) != 0) {
                    // Bit 0x1000000000 is set only when the user is not VIP, and it is the sole
                    // trigger for reading isTwitchBound below.
                    if (viewModelIsVipGet) {
                        dirtyFlags |= 0x2000000000L;
                    }
                    else {
                        dirtyFlags |= 0x1000000000L;
                    }
                }
                if ((dirtyFlags & 0x2a0L) != 0) {
                    // VIP swaps the vip code image to ic_vipcode and shows vipIcon, while non-VIP
                    // shows ic_vipcode_not and sets vipIcon to GONE.
                    vipCodeImageDrawable = viewModelIsVipGet ? getDrawableFromResource(vipCodeImage, R.drawable.ic_vipcode) : getDrawableFromResource(vipCodeImage, R.drawable.ic_vipcode_not);
                    vipIconVisibility = viewModelIsVipGet ? View.VISIBLE : View.GONE;
                }
            }
            // The title feeds both the editor's text and the tag's visibility. It is kept apart
            // from other fields so that typing, which writes title, updates only these two views.
            if ((dirtyFlags & 0x2c0L) != 0) {

                // read viewModel.title
                ObservableField<String> viewModelTitle = null;
                if (viewModel != null) {
                    viewModelTitle = viewModel.title;
                }
                updateRegistration(6, viewModelTitle);

                if (viewModelTitle != null) {
                    viewModelTitleGet = viewModelTitle.get();
                }
                boolean titleEmpty = TextUtils.isEmpty(viewModelTitleGet);
                if ((dirtyFlags & 0x2c0L) != 0) {
                    if (titleEmpty) {
                        dirtyFlags |= 0x80000000L;
                    }
                    else {
                        dirtyFlags |= 0x40000000L;
                    }
                }
                // The tag shows only when title is non-empty.
                tagTextVisibility = titleEmpty ? View.INVISIBLE : View.VISIBLE;
            }
        }
        int twitchBoundVisibility = 0;
        // Read only when isVip is false, either because of the bit set just above or when a full
        // pass finds the model is not VIP.
        if ((dirtyFlags & 0x1000000000L) != 0) {

            // read viewModel.isTwitchBound
            ObservableBoolean viewModelIsTwitchBound = null;
            if (viewModel != null) {
                viewModelIsTwitchBound = viewModel.isTwitchBound;
            }
            // The slot for isTwitchBound is registered only on non-VIP passes, so its listener is
            // not refreshed while the user is VIP.
            updateRegistration(1, viewModelIsTwitchBound);

            boolean viewModelIsTwitchBoundGet = false;
            if (viewModelIsTwitchBound != null) {
                viewModelIsTwitchBoundGet = viewModelIsTwitchBound.get();
            }
            if ((dirtyFlags & 0x1000000000L) != 0) {
                if (viewModelIsTwitchBoundGet) {
                    dirtyFlags |= 0x200000000L;
                }
                else {
                    dirtyFlags |= 0x100000000L;
                }
            }
            // Visible or GONE here only matters for non-VIP users, through vipCodeImageVisibility
            // further down.
            twitchBoundVisibility = viewModelIsTwitchBoundGet ? View.VISIBLE : View.GONE;
        }
        int hintTextGameColor = 0;
        // 0x4000 means not broadcasting and 0x400000 means gameName is non-null. gameName is
        // read again here because when only isBroadcasting changed (bit 0x8), the 0x290 block
        // above is skipped and viewModelGameNameGet would still be null.
        if ((dirtyFlags & 0x404000L) != 0) {

            // read viewModel.gameName
            if (viewModel != null) {
                viewModelGameName = viewModel.gameName;
            }
            updateRegistration(4, viewModelGameName);
            if (viewModelGameName != null) {
                viewModelGameNameGet = viewModelGameName.get();
            }
            if ((dirtyFlags & 0x4000L) != 0) {
                boolean gameNameEmpty = TextUtils.isEmpty(viewModelGameNameGet);
                if ((dirtyFlags & 0x290L) != 0) {
                    if (gameNameEmpty) {
                        dirtyFlags |= 0x2000L;
                    }
                    else {
                        dirtyFlags |= 0x1000L;
                    }
                }
                boolean gameNameNotEmpty = !gameNameEmpty;
                if ((dirtyFlags & 0x4000L) != 0) {
                    if (gameNameNotEmpty) {
                        dirtyFlags |= 0x80000L;
                    }
                    else {
                        dirtyFlags |= 0x40000L;
                    }
                }
                hintTextGameColor = gameNameNotEmpty ? getColorFromResource(hintText, android.R.color.white) : getColorFromResource(hintText, R.color.dark_gray);
            }
        }
        // Hint colour depends on both isBroadcasting and gameName. Broadcasting gives dark
        // gray. Otherwise it is white when a game is set and dark gray when it is null or empty.
        // For example, not broadcasting with gameName "" gives dark gray.
        int hintTextColor = (dirtyFlags & 0x298L) != 0 ? (viewModelIsBroadcastingGet ? getColorFromResource(hintText, R.color.dark_gray) : hintTextGameColor) : 0;
        // Only a null gameName falls back to R.string.main_hint_game. An empty string is shown
        // as it is, while nameText becomes INVISIBLE for both null and empty.
        String hintTextText = (dirtyFlags & 0x290L) != 0 ? (viewModelGameNameNull ? hintText.getResources().getString(R.string.main_hint_game) : viewModelGameNameGet) : null;
        // VIP always shows vipCodeImage. Otherwise it follows isTwitchBound. For example, isVip
        // false and isTwitchBound true give VISIBLE, and both false give GONE.
        int vipCodeImageVisibility = (dirtyFlags & 0x2a2L) != 0 ? (viewModelIsVipGet ? View.VISIBLE : twitchBoundVisibility) : 0;
        // One-time setup on a full rebind. Click listeners, typefaces and the text watcher do not
        // depend on model values, so a new viewModel or clickHandler does not reinstall them.
        if ((dirtyFlags & 0x200L) != 0) {
            this.cancelButton.setOnClickListener(mCallback20);
            this.startButton.setOnClickListener(mCallback19);
            TypefaceAdapters.setTypeface(this.editText, 1);
            this.editText.setOnClickListener(mCallback18);
            // The watcher feeds edits back into viewModel.title through editTextAttrChanged. That
            // write sets bit 0x40 and reaches the setText of editText further down.
            TextViewBindingAdapter.setTextWatcher(this.editText, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, editTextAttrChanged);
            // Each listener below forwards to _internalCallbackOnClick with its fixed source id,
            // so clicks read the current mClickHandler rather than the one present at setup.
            this.settingsImage.setOnClickListener(mCallback15);
            this.vipCodeImage.setOnClickListener(mCallback16);
            this.vipIcon.setOnClickListener(mCallback23);
            TypefaceAdapters.setTypeface(this.hintText, 1);
            TypefaceAdapters.setTypeface(this.tipText, 1);
            TypefaceAdapters.setTypeface(this.nameText, 1);
            TypefaceAdapters.setTypeface(this.tagText, 1);
            TypefaceAdapters.setTypeface(this.tagText, 1);
            TypefaceAdapters.setTypeface(this.subtitleText, 1);
            TypefaceAdapters.setTypeface(this.vipDescText, 3);
            TypefaceAdapters.setTypeface(this.actionText, 2);
            this.actionText.setOnClickListener(mCallback22);
            this.overlayView.setOnClickListener(mCallback21);
        }
        // While broadcasting, the editor and the game list stop taking focus or clicks, and
        // hintText keeps its listener but is made non-clickable, so the game picker cannot open.
        if ((dirtyFlags & 0x288L) != 0) {
            this.cancelButton.setVisibility(cancelButtonVisibility);
            TextViewBindingAdapter.setText(this.startButton, startButtonText);
            this.editText.setFocusable(notBroadcasting);
            this.editText.setFocusableInTouchMode(notBroadcasting);
            this.editText.setTextColor(editTextTextColor);
            this.recyclerView.setClickable(notBroadcasting);
            this.recyclerView.setFocusable(notBroadcasting);
            ViewBindingAdapter.setOnClick(this.hintText, mCallback17, notBroadcasting);
        }
        // The start button's look follows platformName only, while its label follows
        // isBroadcasting in the block above.
        if ((dirtyFlags & 0x281L) != 0) {
            ViewBindingAdapter.setBackground(this.startButton, startButtonBackground);
            this.startButton.setTextColor(startButtonTextColor);
        }
        if ((dirtyFlags & 0x2c0L) != 0) {
            // TextViewBindingAdapter.setText leaves the view alone when the text is unchanged, so
            // the title that the watcher just wrote back does not reset the editor while the user
            // types.
            TextViewBindingAdapter.setText(this.editText, viewModelTitleGet);
            this.tagText.setVisibility(tagTextVisibility);
        }
        if ((dirtyFlags & 0x2a0L) != 0) {
            // The drawable and vipIcon visibility depend on isVip alone, but the image's
            // visibility below also depends on isTwitchBound and so uses the wider mask.
            ImageViewBindingAdapter.setImageDrawable(this.vipCodeImage, vipCodeImageDrawable);
            this.vipIcon.setVisibility(vipIconVisibility);
        }
        if ((dirtyFlags & 0x2a2L) != 0) {
            this.vipCodeImage.setVisibility(vipCodeImageVisibility);
        }
        if ((dirtyFlags & 0x290L) != 0) {
            // With a null gameName the hint shows the main_hint_game resource. Otherwise it shows
            // the game name, even when it is "".
            TextViewBindingAdapter.setText(this.hintText, hintTextText);
            this.nameText.setVisibility(nameTextVisibility);
        }
        if ((dirtyFlags & 0x298L) != 0) {
            this.hintText.setTextColor(hintTextColor);
        }
        if ((dirtyFlags & 0x284L) != 0) {
            // A null welcomeText, or no model, passes null and so blanks the subtitle.
            TextViewBindingAdapter.setText(this.subtitleText, viewModelWelcomeTextGet);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // localize variables for thread safety
        final MainActivity.ClickHandler clickHandler = mClickHandler;
        // The click handler is read into a local once, so a concurrent setClickHandler cannot make
        // it null between the check and the call. When no handler is set, every click is ignored.
        boolean clickHandlerJavaLangObjectNull = (clickHandler) != (null);
        switch(sourceId) {
            // Source id 1 comes from settingsImage.
            case 1: {
                if (clickHandlerJavaLangObjectNull) {

                    clickHandler.openSettings();
                }
                break;
            }
            // Source id 2 comes from vipCodeImage, whose drawable shows the current VIP state.
            case 2: {
                if (clickHandlerJavaLangObjectNull) {

                    clickHandler.verifyVip();
                }
                break;
            }
            // Source id 3 comes from vipIcon, which is visible only for VIP users. Id 9 from
            // actionText calls the same method.
            case 3: {
                if (clickHandlerJavaLangObjectNull) {

                    clickHandler.sendVipEmail();
                }
                break;
            }
            // Source id 4 comes from hintText. This case runs only while not broadcasting, because
            // broadcasting makes hintText non-clickable.
            case 4: {
                if (clickHandlerJavaLangObjectNull) {

                    clickHandler.openGameSelect();
                }
                break;
            }
            // Source id 5 comes from editText itself, so a tap on the title field reaches the
            // handler as well as focusing it.
            case 5: {
                if (clickHandlerJavaLangObjectNull) {

                    clickHandler.resetTitleHint();
                }
                break;
            }
            // Source id 6 comes from startButton. Its label switches between main_start and
            // main_share, but this case always calls the same method.
            case 6: {
                if (clickHandlerJavaLangObjectNull) {

                    clickHandler.shareBroadcast();
                }
                break;
            }
            // Source id 7 comes from cancelButton, which is INVISIBLE while not broadcasting.
            case 7: {
                if (clickHandlerJavaLangObjectNull) {

                    clickHandler.confirmEndBroadcast();
                }
                break;
            }
            // Source id 8 comes from overlayView.
            case 8: {
                if (clickHandlerJavaLangObjectNull) {

                    clickHandler.hideVipWarning();
                }
                break;
            }
            // Source id 9 comes from actionText.
            case 9: {
                if (clickHandlerJavaLangObjectNull) {

                    clickHandler.sendVipEmail();
                }
                break;
            }
        }
    }
    @android.support.annotation.NonNull
    public static ActivityMainBinding bind(@android.support.annotation.NonNull View view, @android.support.annotation.Nullable DataBindingComponent component) {
        // The root must carry the layout's binding tag. A view inflated from any other layout
        // fails here, and the message includes the tag that was found.
        if (!"layout/activity_main_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityMainBinding(component, view);
    }
}
