/*
 * Binds the child views of the wallet item layout to typed final fields, so callers reach them
 * without repeated lookups. A caller either inflates the layout through inflate, which hands the
 * new root to bind, or passes an already inflated root straight to bind. bind looks up each
 * required child by id and builds the instance only when every one is found. Otherwise it throws,
 * naming the first missing id.
 */
package com.talnotec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnotec.app.R;

public final class EmbeddedWalletItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomSelectionIndicator;

  @NonNull
  public final AppCompatTextView coinIconTextView;

  @NonNull
  public final ConstraintLayout embeddedWalletItemRootLayout;

  @NonNull
  public final Guideline middleOffsetGuide;

  @NonNull
  public final View topSelectionIndicator;

  @NonNull
  public final AppCompatTextView walletProductName;

  @NonNull
  public final AppCompatTextView walletProductPrice;

  private EmbeddedWalletItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomSelectionIndicator, @NonNull AppCompatTextView coinIconTextView,
      @NonNull ConstraintLayout embeddedWalletItemRootLayout, @NonNull Guideline middleOffsetGuide,
      @NonNull View topSelectionIndicator, @NonNull AppCompatTextView walletProductName,
      @NonNull AppCompatTextView walletProductPrice) {
    this.rootView = rootView;
    this.bottomSelectionIndicator = bottomSelectionIndicator;
    this.coinIconTextView = coinIconTextView;
    this.embeddedWalletItemRootLayout = embeddedWalletItemRootLayout;
    this.middleOffsetGuide = middleOffsetGuide;
    this.topSelectionIndicator = topSelectionIndicator;
    this.walletProductName = walletProductName;
    this.walletProductPrice = walletProductPrice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmbeddedWalletItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmbeddedWalletItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot set to false even when attaching, so the returned
    // view is the layout's own root rather than the parent. That root is added by hand below, and
    // it is what bind receives.
    View root = inflater.inflate(R.layout.embedded_wallet_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmbeddedWalletItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the exception after it. id is
    // updated before each lookup, so after a break it still holds the id that was not found. For
    // example, if walletProductName is absent, id holds its id and the message names that
    // resource.
    missingId: {
      id = R.id.bottomSelectionIndicator;
      View bottomSelectionIndicator = ViewBindings.findChildViewById(rootView, id);
      if (bottomSelectionIndicator == null) {
        break missingId;
      }

      id = R.id.coinIconTextView;
      AppCompatTextView coinIconTextView = ViewBindings.findChildViewById(rootView, id);
      if (coinIconTextView == null) {
        break missingId;
      }

      // This field is the root view itself, cast to ConstraintLayout, rather than a child found by
      // lookup, so a root of any other type fails with a ClassCastException.
      ConstraintLayout embeddedWalletItemRootLayout = (ConstraintLayout) rootView;

      id = R.id.middleOffsetGuide;
      Guideline middleOffsetGuide = ViewBindings.findChildViewById(rootView, id);
      if (middleOffsetGuide == null) {
        break missingId;
      }

      id = R.id.topSelectionIndicator;
      View topSelectionIndicator = ViewBindings.findChildViewById(rootView, id);
      if (topSelectionIndicator == null) {
        break missingId;
      }

      id = R.id.walletProductName;
      AppCompatTextView walletProductName = ViewBindings.findChildViewById(rootView, id);
      if (walletProductName == null) {
        break missingId;
      }

      id = R.id.walletProductPrice;
      AppCompatTextView walletProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (walletProductPrice == null) {
        break missingId;
      }

      return new EmbeddedWalletItemBinding((ConstraintLayout) rootView, bottomSelectionIndicator,
          coinIconTextView, embeddedWalletItemRootLayout, middleOffsetGuide, topSelectionIndicator,
          walletProductName, walletProductPrice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
