/*
 * Inflates or wraps the activity_main2 layout and exposes its update notice view, root container
 * and bottom navigation as typed fields. inflate forwards to bind, which looks each required child
 * up by id and throws a NullPointerException naming the first id that is missing. The root must be
 * a ConstraintLayout, because bind casts it and also reuses it as the container field.
 */
package com.velrevik.foregroundprinter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.velrevik.foregroundprinter.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import ru.velrevik.ui.view.AppUpdateRequiredView;

public final class ActivityMain2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppUpdateRequiredView appUpdateRequiredView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final BottomNavigationView navView;

  private ActivityMain2Binding(@NonNull ConstraintLayout rootView,
      @NonNull AppUpdateRequiredView appUpdateRequiredView, @NonNull ConstraintLayout container,
      @NonNull BottomNavigationView navView) {
    this.rootView = rootView;
    this.appUpdateRequiredView = appUpdateRequiredView;
    this.container = container;
    this.navView = navView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMain2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMain2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflated layout, not the parent, is returned and bound.
    // With attachToParent true and a null parent, the addView below throws.
    View root = inflater.inflate(R.layout.activity_main2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMain2Binding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    missingId: {
      id = R.id.app_update_required_view;
      AppUpdateRequiredView appUpdateRequiredView = rootView.findViewById(id);
      if (appUpdateRequiredView == null) {
        break missingId;
      }

      // There is no lookup here: container is the root itself, so it can never be missing and is
      // the same object getRoot() returns.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.nav_view;
      BottomNavigationView navView = rootView.findViewById(id);
      if (navView == null) {
        break missingId;
      }

      return new ActivityMain2Binding((ConstraintLayout) rootView, appUpdateRequiredView,
          container, navView);
    }
    // Reached only through a break, with id still holding the id whose lookup returned null, for
    // example nav_view when the update view exists but the navigation view does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
