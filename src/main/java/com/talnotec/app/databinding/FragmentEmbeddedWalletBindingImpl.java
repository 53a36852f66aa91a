/*
 * Provides the concrete data binding for the embedded wallet layout. It maps every view that
 * carries an id into one array in a single pass over the hierarchy, then hands the entries to the
 * parent's typed fields. No variables or observable fields are bound, so the dirty-flag cycle only
 * records that a rebind was requested and then clears it.
 */
package com.talnotec.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.talnotec.app.R;

public class FragmentEmbeddedWalletBindingImpl extends FragmentEmbeddedWalletBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slot 0 is reserved for the root,
        // which is why numbering starts at 1 and mapBindings is sized 13 for 12 ids.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.topUpLayout, 1);
        sViewsWithIds.put(R.id.walletIconTextView, 2);
        sViewsWithIds.put(R.id.topUpTextView, 3);
        sViewsWithIds.put(R.id.coinsConstraint, 4);
        sViewsWithIds.put(R.id.coinsTextView, 5);
        sViewsWithIds.put(R.id.coinsIconTextView, 6);
        sViewsWithIds.put(R.id.topSeparator, 7);
        sViewsWithIds.put(R.id.walletRecyclerView, 8);
        sViewsWithIds.put(R.id.bottomSeparator, 9);
        sViewsWithIds.put(R.id.walletProgressBar, 10);
        sViewsWithIds.put(R.id.walletCancelButton, 11);
        sViewsWithIds.put(R.id.walletBuyButton, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentEmbeddedWalletBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentEmbeddedWalletBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index must match the slot given to that view in sViewsWithIds, for example
        // walletRecyclerView at 8 and bottomSeparator at 9. The zero says no observable fields are
        // tracked.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (android.view.View) bindings[7]
            , (android.widget.LinearLayout) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatButton) bindings[12]
            , (androidx.appcompat.widget.AppCompatButton) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (android.widget.ProgressBar) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag the root carried before setRootTag tags the root with this binding, so
        // the binding can later be found from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because there is only one dirty condition. requestRebind
                // then schedules executeBindings, which clears it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
