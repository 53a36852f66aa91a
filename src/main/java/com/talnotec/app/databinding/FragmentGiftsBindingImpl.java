/*
 * Provides the concrete data binding for the gifts layout by mapping its thirteen id-carrying
 * views, plus the root, into one array and passing them to the FragmentGiftsBinding constructor.
 * No variables are bound, so the binding only tracks whether a rebind was requested: invalidateAll
 * sets the flag, requestRebind schedules executeBindings, and executeBindings clears it.
 */
package com.talnotec.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.talnotec.app.R;

public class FragmentGiftsBindingImpl extends FragmentGiftsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers start at 1 because slot 0 holds the ConstraintLayout root, and mapBindings
        // is sized 14 to fit the root plus these 13 ids.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.userCommentLayout, 1);
        sViewsWithIds.put(R.id.quoteStart, 2);
        sViewsWithIds.put(R.id.userCommentTextView, 3);
        sViewsWithIds.put(R.id.quoteEnd, 4);
        sViewsWithIds.put(R.id.giftsRecyclerView, 5);
        sViewsWithIds.put(R.id.giftsProgressBarContainer, 6);
        sViewsWithIds.put(R.id.giftsProgressBar, 7);
        sViewsWithIds.put(R.id.giftsWalletLayout, 8);
        sViewsWithIds.put(R.id.coinsTextView, 9);
        sViewsWithIds.put(R.id.coinsIconTextView, 10);
        sViewsWithIds.put(R.id.separatorView, 11);
        sViewsWithIds.put(R.id.walletIconTextView, 12);
        sViewsWithIds.put(R.id.topUpTextView, 13);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentGiftsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private FragmentGiftsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments are ordered for the parent constructor, not by slot: the first is slot 10,
        // coinsIconTextView, and the last is slot 12, walletIconTextView. Each cast must match the
        // type of the view in that slot.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (android.widget.ProgressBar) bindings[7]
            , (android.widget.FrameLayout) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (android.view.View) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flag under the same lock that invalidateAll and executeBindings use, so a
        // rebind requested on another thread is seen. Any nonzero value counts as pending,
        // including the all-ones starting value.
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
        // With no expressions to evaluate, running the bindings amounts to clearing the flag.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
