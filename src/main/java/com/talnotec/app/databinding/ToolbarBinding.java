/*
 * Holds typed references to the five views of the toolbar layout. The concrete subclass passes
 * them to the protected constructor, which stores them in final fields. inflate creates the layout
 * and its binding, bind wraps a view already inflated from it, and overloads without a component
 * use DataBindingUtil's default one.
 */
package com.talnotec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talnotec.app.R;

/**
 * Data binding for toolbar. The views are exposed as final fields fixed at construction.
 */
public abstract class ToolbarBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView fanPostButton;

  @NonNull
  public final AppCompatImageView menuButton;

  @NonNull
  public final TextView notificationNumberTextView;

  @NonNull
  public final AppCompatTextView toolbarHomeSymbol;

  @NonNull
  public final TextView toolbarTitle;

  protected ToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView fanPostButton, AppCompatImageView menuButton,
      TextView notificationNumberTextView, AppCompatTextView toolbarHomeSymbol,
      TextView toolbarTitle) {
    // Base state comes first: the binding component, the root view and the observed-field count.
    super(_bindingComponent, _root, _localFieldCount);
    this.fanPostButton = fanPostButton;
    this.menuButton = menuButton;
    this.notificationNumberTextView = notificationNumberTextView;
    this.toolbarHomeSymbol = toolbarHomeSymbol;
    this.toolbarTitle = toolbarTitle;
  }

  /**
   * attachToRoot true adds the toolbar to root; false only borrows root's layout parameters.
   */
  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ToolbarBinding>inflateInternal(inflater, R.layout.toolbar, root, attachToRoot, component);
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and no attaching, the returned root view is not in any parent yet.
    return ViewDataBinding.<ToolbarBinding>inflateInternal(inflater, R.layout.toolbar, null, false, component);
  }

  /**
   * Wraps a view already inflated from R.layout.toolbar.
   */
  @NonNull
  public static ToolbarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ToolbarBinding bind(@NonNull View view, @Nullable Object component) {
    // bind looks the binding up by R.layout.toolbar; the cast relies on view coming from that
    // layout.
    return (ToolbarBinding)bind(component, view, R.layout.toolbar);
  }
}
