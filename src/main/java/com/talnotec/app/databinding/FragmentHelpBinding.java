/*
 * Declares typed fields for the version text and the six buttons of the help layout and leaves
 * rebinding to a concrete subclass. Every static inflate and bind overload resolves to
 * ViewDataBinding using the fragment_help layout id. The overloads without a component argument
 * fill in the library's default component.
 */
package com.talnotec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talnotec.app.R;

public abstract class FragmentHelpBinding extends ViewDataBinding {
  @NonNull
  public final TextView appVersion;

  @NonNull
  public final AppCompatButton helpAboutButton;

  @NonNull
  public final AppCompatButton helpContactUsButton;

  @NonNull
  public final AppCompatButton helpFaqButton;

  @NonNull
  public final AppCompatButton helpNotifications;

  @NonNull
  public final AppCompatButton helpPrivacyPolicyButton;

  @NonNull
  public final AppCompatButton helpTermsAndConditionsButton;

  /**
   * The subclass passes the views by position in this order, so the parameter list and its
   * arguments must change together whenever the layout gains or loses a view.
   */
  protected FragmentHelpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView appVersion, AppCompatButton helpAboutButton, AppCompatButton helpContactUsButton,
      AppCompatButton helpFaqButton, AppCompatButton helpNotifications,
      AppCompatButton helpPrivacyPolicyButton, AppCompatButton helpTermsAndConditionsButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appVersion = appVersion;
    this.helpAboutButton = helpAboutButton;
    this.helpContactUsButton = helpContactUsButton;
    this.helpFaqButton = helpFaqButton;
    this.helpNotifications = helpNotifications;
    this.helpPrivacyPolicyButton = helpPrivacyPolicyButton;
    this.helpTermsAndConditionsButton = helpTermsAndConditionsButton;
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component. If attachToRoot is true, the new layout is added to
    // root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentHelpBinding>inflateInternal(inflater, R.layout.fragment_help, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the root gets no parent layout parameters
    // until the caller adds it somewhere.
    return ViewDataBinding.<FragmentHelpBinding>inflateInternal(inflater, R.layout.fragment_help, null, false, component);
  }

  @NonNull
  public static FragmentHelpBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentHelpBinding bind(@NonNull View view, @Nullable Object component) {
    // The result of the library bind is cast to this type, which holds only when the view was
    // inflated from fragment_help.
    return (FragmentHelpBinding)bind(component, view, R.layout.fragment_help);
  }
}
