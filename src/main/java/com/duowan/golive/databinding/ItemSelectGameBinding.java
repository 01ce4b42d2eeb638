/*
 * Binds one GameCategory to a grid cell. The check flag drives the check icon's visibility and the
 * inner layout's background, imageUrl goes to the Fresco image, and name goes to the text view.
 * setCategory and property changes reported by the category set bits in mDirtyFlags and request a
 * rebind. executeBindings takes and clears those bits and updates only the views whose inputs
 * changed. The name's typeface is applied only on a full invalidation.
 */
package com.duowan.golive.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.golive.R;
import com.duowan.golive.TypefaceAdapters;
import com.duowan.golive.common.image.FrescoBindings;
import com.duowan.golive.data.model.GameCategory;
import com.facebook.drawee.view.SimpleDraweeView;

public class ItemSelectGameBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    public final ImageView checkIcon;
    public final SimpleDraweeView gameImage;
    public final RelativeLayout innerLayout;
    public final TextView nameText;
    private GameCategory category;
    private final RelativeLayout outerLayout;

    /**
     * Bits: 0x1 category replaced, 0x2 check, 0x4 imageUrl, 0x8 name, 0x10 everything, from
     * invalidateAll. Read and written only under the lock on this.
     */
    private long mDirtyFlags = -1;

    public ItemSelectGameBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 1 is the number of observed fields: the category, registered as local field 0 in
        // setCategory.
        super(bindingComponent, root, 1);
        // Collects the layout's five views by index; index 0 is the outer root and index 4 the
        // name text.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.checkIcon = (ImageView) bindings[3];
        this.checkIcon.setTag(null);
        this.gameImage = (SimpleDraweeView) bindings[2];
        this.gameImage.setTag(null);
        this.outerLayout = (RelativeLayout) bindings[0];
        this.outerLayout.setTag(null);
        this.innerLayout = (RelativeLayout) bindings[1];
        this.innerLayout.setTag(null);
        this.nameText = (TextView) bindings[4];
        this.nameText.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings sets every view, including the
        // typeface.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x10L;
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

    /**
     * Only variable id 10, the category, is accepted; any other id returns false so the caller
     * knows nothing was set.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            case 10 :
                setCategory((GameCategory) variable);
                break;
            default:
                variableSet = false;
                break;
            }
        return variableSet;
    }

    public void setCategory(@Nullable GameCategory category) {
        // Moves the change listener from the old category to the new one, so property changes on
        // it reach onFieldChange with local id 0.
        updateRegistration(0, category);
        this.category = category;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Bit 0x1 alone rebinds every value read from the category, but not the typeface.
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Nullable
    public GameCategory getCategory() {
        return category;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCategory((GameCategory) object, fieldId);
        }
        return false;
    }
    // field ids: 0 = whole object, 3 = check, 18 = imageUrl, 23 = name
    private boolean onChangeCategory(GameCategory category, int fieldId) {
        // Each known field sets its own bit and returns true so a rebind is requested; an unknown
        // field returns false and causes no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock means a change arriving during this
            // pass sets fresh bits for the next rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        GameCategory category = this.category;
        java.lang.String categoryName = null;
        int checkIconVisibilityVal = 0;
        boolean categoryCheck = false;
        java.lang.String categoryImageUrl = null;
        android.graphics.drawable.Drawable innerLayoutBackgroundVal = null;

        // 0x1f covers all five input bits; with none set, no value is computed and every view
        // update below is skipped.
        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x13 means category, check or all. Example: the check flag turns from false to true,
            // so onChangeCategory sets 0x2. 0x2 & 0x13 is nonzero, so the icon becomes visible and
            // the background becomes the purple stroke. 0x2 & 0x15 and 0x2 & 0x19 are zero, so the
            // image and text are left alone.
            if ((dirtyFlags & 0x13L) != 0) {
                    // A null category counts as unchecked; it also gives a null image URL and name
                    // below.
                    categoryCheck = category != null ? category.isCheck() : false;
                if((dirtyFlags & 0x13L) != 0) {
                    if(categoryCheck) {
                            // These higher bits mark which side of the check condition was taken;
                            // nothing later in this method tests them.
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                    }
                }


                    checkIconVisibilityVal = categoryCheck ? View.VISIBLE : View.INVISIBLE;


                    innerLayoutBackgroundVal = categoryCheck ?
                            getDrawableFromResource(innerLayout, R.drawable.shape_purple_stroke_four)
                            : getDrawableFromResource(innerLayout, R.drawable.shape_transparent_four);
            }
            // 0x15 means category, imageUrl or all.
            if ((dirtyFlags & 0x15L) != 0) {


                    categoryImageUrl = category != null ? category.getImageUrl() : null;
            }
            // 0x19 means category, name or all.
            if ((dirtyFlags & 0x19L) != 0) {


                    categoryName = category != null ? category.getName() : null;
            }
        }
        if ((dirtyFlags & 0x13L) != 0) {

            this.checkIcon.setVisibility(checkIconVisibilityVal);
            ViewBindingAdapter.setBackground(this.innerLayout, innerLayoutBackgroundVal);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            FrescoBindings.setImageUri(this.gameImage, categoryImageUrl);
        }
        // Only the full invalidation from the constructor or invalidateAll sets 0x10, so the
        // typeface is applied then and not on each category change.
        if ((dirtyFlags & 0x10L) != 0) {

            TypefaceAdapters.setTypeface(this.nameText, 1);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            TextViewBindingAdapter.setText(this.nameText, categoryName);
        }
    }
    @NonNull
    public static ItemSelectGameBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Refuses a view whose tag is not the one this layout puts on its root, so a binding is
        // only built over the matching inflated layout.
        if (!"layout/item_select_game_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemSelectGameBinding(bindingComponent, view);
    }
}
