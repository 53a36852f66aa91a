/*
 * Declares the typed view fields of the embedded wallet fragment layout for the data binding
 * library and leaves the rebinding logic to a concrete subclass. Every static inflate and bind
 * method passes the layout id to ViewDataBinding, which inflates or maps the views and builds the
 * subclass instance. The overloads without a component argument supply the library's default
 * component. The fields are set once in the constructor and never change, so they stay valid for
 * the life of the binding.
 */
package com.talnotec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.talnotec.app.R;

public abstract class FragmentEmbeddedWalletBinding extends ViewDataBinding {
  @NonNull
  public final View bottomSeparator;

  @NonNull
  public final ConstraintLayout coinsConstraint;

  @NonNull
  public final AppCompatTextView coinsIconTextView;

  @NonNull
  public final AppCompatTextView coinsTextView;

  @NonNull
  public final View topSeparator;

  @NonNull
  public final LinearLayout topUpLayout;

  @NonNull
  public final AppCompatTextView topUpTextView;

  @NonNull
  public final AppCompatButton walletBuyButton;

  @NonNull
  public final AppCompatButton walletCancelButton;

  @NonNull
  public final AppCompatTextView walletIconTextView;

  @NonNull
  public final ProgressBar walletProgressBar;

  @NonNull
  public final RecyclerView walletRecyclerView;

  /**
   * The subclass passes the views in this exact parameter order, so adding or reordering a field
   * means changing both this parameter list and the arguments the subclass supplies.
   * _localFieldCount is the number of observable fields the subclass tracks.
   */
  protected FragmentEmbeddedWalletBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bottomSeparator, ConstraintLayout coinsConstraint, AppCompatTextView coinsIconTextView,
      AppCompatTextView coinsTextView, View topSeparator, LinearLayout topUpLayout,
      AppCompatTextView topUpTextView, AppCompatButton walletBuyButton,
      AppCompatButton walletCancelButton, AppCompatTextView walletIconTextView,
      ProgressBar walletProgressBar, RecyclerView walletRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomSeparator = bottomSeparator;
    this.coinsConstraint = coinsConstraint;
    this.coinsIconTextView = coinsIconTextView;
    this.coinsTextView = coinsTextView;
    this.topSeparator = topSeparator;
    this.topUpLayout = topUpLayout;
    this.topUpTextView = topUpTextView;
    this.walletBuyButton = walletBuyButton;
    this.walletCancelButton = walletCancelButton;
    this.walletIconTextView = walletIconTextView;
    this.walletProgressBar = walletProgressBar;
    this.walletRecyclerView = walletRecyclerView;
  }

  @NonNull
  public static FragmentEmbeddedWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated layout is added to root, so root must then be non-null.
    // With false, root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentEmbeddedWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentEmbeddedWalletBinding>inflateInternal(inflater, R.layout.fragment_embedded_wallet, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentEmbeddedWalletBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentEmbeddedWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Works like the inflate above with no parent, so the layout is neither attached nor given
    // parent layout parameters.
    return ViewDataBinding.<FragmentEmbeddedWalletBinding>inflateInternal(inflater, R.layout.fragment_embedded_wallet, null, false, component);
  }

  @NonNull
  public static FragmentEmbeddedWalletBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentEmbeddedWalletBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the binding built for the view belongs to fragment_embedded_wallet.
    return (FragmentEmbeddedWalletBinding)bind(component, view, R.layout.fragment_embedded_wallet);
  }
}
