/*
 * Holds typed references to the views of the fragment_gifts layout so code reaches them without
 * lookups. The concrete subclass for the layout calls the protected constructor, which stores each
 * view in a final field. Callers get an instance from inflate, which inflates the layout, or from
 * bind, which wraps a view already inflated from it. Each overload without a component argument
 * passes DataBindingUtil's default component to the one that takes it.
 */
package com.talnotec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.talnotec.app.R;

/**
 * Data binding for fragment_gifts. Instances come from the static inflate and bind methods, which
 * return the concrete subclass for this layout.
 */
public abstract class FragmentGiftsBinding extends ViewDataBinding {
  /**
   * Marked non-null, as is every view field here, so callers need no null checks.
   */
  @NonNull
  public final AppCompatTextView coinsIconTextView;

  @NonNull
  public final AppCompatTextView coinsTextView;

  @NonNull
  public final ProgressBar giftsProgressBar;

  @NonNull
  public final FrameLayout giftsProgressBarContainer;

  @NonNull
  public final RecyclerView giftsRecyclerView;

  @NonNull
  public final ConstraintLayout giftsWalletLayout;

  @NonNull
  public final AppCompatTextView quoteEnd;

  @NonNull
  public final AppCompatTextView quoteStart;

  @NonNull
  public final View separatorView;

  @NonNull
  public final AppCompatTextView topUpTextView;

  @NonNull
  public final ConstraintLayout userCommentLayout;

  @NonNull
  public final AppCompatTextView userCommentTextView;

  @NonNull
  public final AppCompatTextView walletIconTextView;

  protected FragmentGiftsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView coinsIconTextView, AppCompatTextView coinsTextView,
      ProgressBar giftsProgressBar, FrameLayout giftsProgressBarContainer,
      RecyclerView giftsRecyclerView, ConstraintLayout giftsWalletLayout,
      AppCompatTextView quoteEnd, AppCompatTextView quoteStart, View separatorView,
      AppCompatTextView topUpTextView, ConstraintLayout userCommentLayout,
      AppCompatTextView userCommentTextView, AppCompatTextView walletIconTextView) {
    // The parent keeps the binding component, the root view and the count of observed fields
    // before the views are stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.coinsIconTextView = coinsIconTextView;
    this.coinsTextView = coinsTextView;
    this.giftsProgressBar = giftsProgressBar;
    this.giftsProgressBarContainer = giftsProgressBarContainer;
    this.giftsRecyclerView = giftsRecyclerView;
    this.giftsWalletLayout = giftsWalletLayout;
    this.quoteEnd = quoteEnd;
    this.quoteStart = quoteStart;
    this.separatorView = separatorView;
    this.topUpTextView = topUpTextView;
    this.userCommentLayout = userCommentLayout;
    this.userCommentTextView = userCommentTextView;
    this.walletIconTextView = walletIconTextView;
  }

  /**
   * root supplies the layout parameters; the inflated view is added to root only when attachToRoot
   * is true.
   */
  @NonNull
  public static FragmentGiftsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGiftsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.fragment_gifts and returns its binding, typed as this
    // class.
    return ViewDataBinding.<FragmentGiftsBinding>inflateInternal(inflater, R.layout.fragment_gifts, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the caller must add the returned root view itself.
   */
  @NonNull
  public static FragmentGiftsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGiftsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentGiftsBinding>inflateInternal(inflater, R.layout.fragment_gifts, null, false, component);
  }

  /**
   * Wraps a view already inflated from fragment_gifts, such as a fragment's root view.
   */
  @NonNull
  public static FragmentGiftsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentGiftsBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks the binding up for R.layout.fragment_gifts; the cast relies on view coming from that
    // layout.
    return (FragmentGiftsBinding)bind(component, view, R.layout.fragment_gifts);
  }
}
