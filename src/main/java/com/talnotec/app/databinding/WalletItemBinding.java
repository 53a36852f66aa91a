/*
 * View binding for the wallet_item layout, with a ConstraintLayout root and three child views.
 * inflate never lets the inflater attach the view; it adds the view to the parent itself when
 * asked, then calls bind. bind looks up each child by id and builds the binding, and a missing
 * child ends in an exception naming its resource.
 */
package com.talnotec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnotec.app.R;

public final class WalletItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView walletCoinIconTextView;

  @NonNull
  public final TextView walletProductName;

  @NonNull
  public final AppCompatTextView walletProductPrice;

  private WalletItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView walletCoinIconTextView, @NonNull TextView walletProductName,
      @NonNull AppCompatTextView walletProductPrice) {
    this.rootView = rootView;
    this.walletCoinIconTextView = walletCoinIconTextView;
    this.walletProductName = walletProductName;
    this.walletProductPrice = walletProductPrice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WalletItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WalletItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false, inflate returns the item's own root rather than the parent, which
    // bind needs, while the parent still supplies layout params. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.wallet_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WalletItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break leaves id naming the first missing
    // view. For example, if walletProductName is absent, the error names it and walletProductPrice
    // is never searched.
    missingId: {
      id = R.id.walletCoinIconTextView;
      AppCompatTextView walletCoinIconTextView = ViewBindings.findChildViewById(rootView, id);
      if (walletCoinIconTextView == null) {
        break missingId;
      }

      id = R.id.walletProductName;
      TextView walletProductName = ViewBindings.findChildViewById(rootView, id);
      if (walletProductName == null) {
        break missingId;
      }

      id = R.id.walletProductPrice;
      AppCompatTextView walletProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (walletProductPrice == null) {
        break missingId;
      }

      // The cast assumes rootView is a ConstraintLayout. Any other type throws ClassCastException.
      return new WalletItemBinding((ConstraintLayout) rootView, walletCoinIconTextView,
          walletProductName, walletProductPrice);
    }
    // getResourceName returns the full package:type/entry name of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
