/*
 * Binds the setting_spinner_dropdown_item layout, where the root view is itself the
 * CheckedTextView for the chosen option. bind checks the view for null and casts it. The binding
 * then exposes the same object twice, as getRoot() and as tvChosenOption.
 */
package com.velrevik.foregroundprinter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.velrevik.foregroundprinter.R;

public final class SettingSpinnerDropdownItemBinding implements ViewBinding {
  @NonNull
  private final CheckedTextView rootView;

  @NonNull
  public final CheckedTextView tvChosenOption;

  private SettingSpinnerDropdownItemBinding(@NonNull CheckedTextView rootView,
      @NonNull CheckedTextView tvChosenOption) {
    this.rootView = rootView;
    this.tvChosenOption = tvChosenOption;
  }

  @Override
  @NonNull
  public CheckedTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingSpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingSpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the CheckedTextView root rather than the parent,
    // and the add below is done separately when requested.
    View root = inflater.inflate(R.layout.setting_spinner_dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingSpinnerDropdownItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no child lookup: the option view is the root, so it cannot be missing once the null
    // check passes.
    CheckedTextView tvChosenOption = (CheckedTextView) rootView;

    return new SettingSpinnerDropdownItemBinding((CheckedTextView) rootView, tvChosenOption);
  }
}
