/*
 * Binds the find_me_item layout, which has no child views with ids to expose, so the binding only
 * holds its LinearLayout root. inflate creates the view, attaches it to the parent when asked, and
 * then bind wraps it.
 */
package com.velrevik.foregroundprinter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.velrevik.foregroundprinter.R;

public final class FindMeItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FindMeItemBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FindMeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FindMeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.find_me_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FindMeItemBinding bind(@NonNull View rootView) {
    // An explicit check is needed because there is no findViewById call here that would fail on a
    // null view.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a LinearLayout fails this cast.
    return new FindMeItemBinding((LinearLayout) rootView);
  }
}
