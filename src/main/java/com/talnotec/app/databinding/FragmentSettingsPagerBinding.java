/*
 * Declares typed fields for the debug text view, the TabLayout tab strip and the ViewPager2 pager
 * of the settings layout, with rebinding left to a concrete subclass. Every static inflate and
 * bind overload ends in ViewDataBinding with the fragment_settings_pager layout id. The overloads
 * without a component argument supply the library's default component.
 */
package com.talnotec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.talnotec.app.R;
import com.google.android.material.tabs.TabLayout;

public abstract class FragmentSettingsPagerBinding extends ViewDataBinding {
  @NonNull
  public final TextView settingsDebugTextView;

  @NonNull
  public final TabLayout settingsTabLayout;

  @NonNull
  public final ViewPager2 settingsViewPager;

  /**
   * A subclass passes the three views by position in this order, so reordering the parameters
   * without changing its arguments would put views into the wrong fields.
   */
  protected FragmentSettingsPagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView settingsDebugTextView, TabLayout settingsTabLayout, ViewPager2 settingsViewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingsDebugTextView = settingsDebugTextView;
    this.settingsTabLayout = settingsTabLayout;
    this.settingsViewPager = settingsViewPager;
  }

  @NonNull
  public static FragmentSettingsPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true, the inflated layout is added to root, so root must then be given.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSettingsPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSettingsPagerBinding>inflateInternal(inflater, R.layout.fragment_settings_pager, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSettingsPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSettingsPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSettingsPagerBinding>inflateInternal(inflater, R.layout.fragment_settings_pager, null, false, component);
  }

  @NonNull
  public static FragmentSettingsPagerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSettingsPagerBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the binding found for the view was built for
    // fragment_settings_pager.
    return (FragmentSettingsPagerBinding)bind(component, view, R.layout.fragment_settings_pager);
  }
}
