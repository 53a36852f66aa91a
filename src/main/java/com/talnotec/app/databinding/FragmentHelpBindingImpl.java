/*
 * Provides the concrete binding for the help layout, whose root is a ScrollView. It collects the
 * root and seven id-carrying views into one array and passes them to the FragmentHelpBinding
 * constructor. No variables are bound, so the dirty flag only marks that a rebind was requested
 * until executeBindings clears it.
 */
package com.talnotec.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.talnotec.app.R;

public class FragmentHelpBindingImpl extends FragmentHelpBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the ScrollView root, so the ids take slots 1 to 7 and mapBindings is sized 8.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_version, 1);
        sViewsWithIds.put(R.id.help_terms_and_conditions_button, 2);
        sViewsWithIds.put(R.id.help_privacy_policy_button, 3);
        sViewsWithIds.put(R.id.help_faq_button, 4);
        sViewsWithIds.put(R.id.help_about_button, 5);
        sViewsWithIds.put(R.id.help_contact_us_button, 6);
        sViewsWithIds.put(R.id.help_notifications, 7);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public FragmentHelpBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentHelpBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments are ordered for the parent constructor rather than by slot. For example,
        // helpAboutButton is in slot 5 yet comes second, right after appVersion in slot 1.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatButton) bindings[5]
            , (androidx.appcompat.widget.AppCompatButton) bindings[6]
            , (androidx.appcompat.widget.AppCompatButton) bindings[4]
            , (androidx.appcompat.widget.AppCompatButton) bindings[7]
            , (androidx.appcompat.widget.AppCompatButton) bindings[3]
            , (androidx.appcompat.widget.AppCompatButton) bindings[2]
            );
        // The root is read from slot 0 as a ScrollView, so the layout root must be a ScrollView or
        // the cast fails.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting the flag to one marks the single dirty condition before requestRebind
                // schedules executeBindings.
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
