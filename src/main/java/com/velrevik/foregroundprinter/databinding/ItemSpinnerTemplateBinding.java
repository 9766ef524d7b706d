/*
 * Binds the item_spinner_template layout, whose root is a single TextView with no inner views, so
 * the binding just holds that TextView. inflate creates the view, optionally adds it to the
 * parent, and hands it to bind.
 */
package com.velrevik.foregroundprinter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.velrevik.foregroundprinter.R;

public final class ItemSpinnerTemplateBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemSpinnerTemplateBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSpinnerTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSpinnerTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // On the single-argument overload the parent is null, and the layout is inflated without
    // parent layout params.
    View root = inflater.inflate(R.layout.item_spinner_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSpinnerTemplateBinding bind(@NonNull View rootView) {
    // Casting null does not throw, so without this check a null root would pass the cast and be
    // stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemSpinnerTemplateBinding((TextView) rootView);
  }
}
