/*
 * Data binding for the game-choice screen. It maps five views from the tagged root, gives
 * statusText the regular font, and routes back-icon clicks to a BackHandler. Bit 0x2, set by
 * invalidateAll, drives one-time setup in executeBindings. setCallback only stores the handler,
 * which the click path reads when a tap happens.
 */
package com.duowan.golive.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.golive.R;
import com.duowan.golive.TypefaceAdapters;
import com.duowan.golive.choose.game.GameActivity;

public class GameActivityBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    
    @Nullable
    private static final SparseIntArray viewIds = new SparseIntArray();
    static {
        // The untagged list and loading bar take slots 3 and 4. Slots 0 to 2 are the tagged root,
        // the back icon and statusText.
        viewIds.put(R.id.rv_choose_game, 3);
        viewIds.put(R.id.game_loading, 4);
    }

    /**
     * All ones until invalidateAll in the constructor narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;

    // views
    @NonNull
    public final ProgressBar loadingBar;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final ImageView backIcon;

    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final RecyclerView gameList;

    @Nullable
    private final View.OnClickListener clickListener;
    // variables

    @Nullable
    private GameActivity.BackHandler callback;

    public GameActivityBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observable slots: this binding never registers observers, so onFieldChange always
        // returns false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, includes, viewIds);
        this.loadingBar = (ProgressBar) bindings[4];
        this.statusText = (TextView) bindings[2];
        this.statusText.setTag(null);
        this.backIcon = (ImageView) bindings[1];
        this.backIcon.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.gameList = (RecyclerView) bindings[3];
        setRootTag(root);
        // listeners
        this.clickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x2L;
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
        // 11 is the id setCallback passes to notifyPropertyChanged. Any other id is reported as
        // not handled.
        if (variableId == 11) {
            setCallback((GameActivity.BackHandler) variable);
            return true;
        }
        return false;
    }

    public void setCallback(@Nullable GameActivity.BackHandler callback) {
        this.callback = callback;
        synchronized (this) {
            // executeBindings never tests bit 0x1, so a new callback changes no view. It is read
            // only when the back icon is tapped.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.duowan.golive.choose.game.GameActivity.BackHandler callback = this.callback;

        // Runs only on a full rebind. Code 2 gives the regular font, and the shared listener is
        // attached once.
        if ((dirtyFlags & 0x2L) != 0) {

            TypefaceAdapters.setTypeface(this.statusText, 2);
            this.backIcon.setOnClickListener(this.clickListener);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg) {
        // Reading the field once means the null check and the call use the same handler, even if
        // setCallback runs in between.
        final com.duowan.golive.choose.game.GameActivity.BackHandler callback = this.callback;
        final boolean callbackJavaLangObjectNull = (callback != null);



        // With no handler set, a tap on the back icon is ignored.
        if (callbackJavaLangObjectNull) {

            callback.onBack();
        }
    }
    @NonNull
    public static GameActivityBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged by the activity_game layout is accepted; any other view throws.
        if(!"layout/activity_game_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new GameActivityBinding(bindingComponent, view);
    }
}
