/*
 * Abstract binding for the wallet_fragment layout that holds eight child views as final fields and
 * offers static factories. The inflate overloads inflate R.layout.wallet_fragment through
 * ViewDataBinding.inflateInternal, and bind wraps a view that is already inflated. Overloads
 * without a component argument fall back to DataBindingUtil's default component.
 * WalletFragmentBindingImpl finds the views and hands them to the protected constructor.
 */
package com.talnotec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.talnotec.app.R;

public abstract class WalletFragmentBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView walletBalanceTextView;

  @NonNull
  public final AppCompatTextView walletCoinIconTextView;

  @NonNull
  public final ProgressBar walletProgressBar;

  @NonNull
  public final RecyclerView walletRecyclerView;

  @NonNull
  public final View walletSeparatorView;

  @NonNull
  public final AppCompatTextView walletTextView1;

  @NonNull
  public final AppCompatTextView walletTextView3;

  @NonNull
  public final AppCompatTextView walletTextView4;

  /**
   * Each field is assigned once here. The parameter order must match the subclass's super call,
   * which casts entries from its bindings array, so reordering either side puts views in the wrong
   * fields. _localFieldCount is the number of observable fields the superclass tracks.
   */
  protected WalletFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView walletBalanceTextView, AppCompatTextView walletCoinIconTextView,
      ProgressBar walletProgressBar, RecyclerView walletRecyclerView, View walletSeparatorView,
      AppCompatTextView walletTextView1, AppCompatTextView walletTextView3,
      AppCompatTextView walletTextView4) {
    super(_bindingComponent, _root, _localFieldCount);
    this.walletBalanceTextView = walletBalanceTextView;
    this.walletCoinIconTextView = walletCoinIconTextView;
    this.walletProgressBar = walletProgressBar;
    this.walletRecyclerView = walletRecyclerView;
    this.walletSeparatorView = walletSeparatorView;
    this.walletTextView1 = walletTextView1;
    this.walletTextView3 = walletTextView3;
    this.walletTextView4 = walletTextView4;
  }

  /**
   * root supplies layout params for the inflated view. When attachToRoot is true, the new view is
   * also added to root.
   */
  @NonNull
  public static WalletFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, layoutId, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static WalletFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id fixed here decides which layout is inflated, whatever component is passed.
    return ViewDataBinding.<WalletFragmentBinding>inflateInternal(inflater, R.layout.wallet_fragment, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the returned root is not attached to any container.
   */
  @NonNull
  public static WalletFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, layoutId, component)
   */
  @NonNull
  @Deprecated
  public static WalletFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing null and false is the only difference from the overload that takes a parent.
    return ViewDataBinding.<WalletFragmentBinding>inflateInternal(inflater, R.layout.wallet_fragment, null, false, component);
  }

  /**
   * view is expected to be the root of an inflated wallet_fragment layout.
   */
  public static WalletFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static WalletFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The superclass bind returns a general ViewDataBinding. The cast assumes view was inflated
    // from wallet_fragment.
    return (WalletFragmentBinding)bind(component, view, R.layout.wallet_fragment);
  }
}
