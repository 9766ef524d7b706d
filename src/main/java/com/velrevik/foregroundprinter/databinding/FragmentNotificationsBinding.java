/*
 * Binds the fragment_notifications layout, a NestedScrollView holding two buttons, two spinners,
 * two check boxes and a generic view, and exposes each as a public final field. Both inflate
 * overloads produce the view and pass it to bind. bind looks the seven children up in a fixed
 * order and returns a binding only when every one is found. If any lookup returns null, no binding
 * is built, and a NullPointerException carries the missing view's resource name.
 */
package com.velrevik.foregroundprinter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.velrevik.foregroundprinter.R;

public final class FragmentNotificationsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button aboutMeButton;

  /**
   * Typed only as View, so callers get no layout-specific methods without casting.
   */
  @NonNull
  public final View customSizesFields;

  @NonNull
  public final Button findMeButton;

  @NonNull
  public final Spinner printerChooseSpinner;

  @NonNull
  public final Spinner templateChooseSpinner;

  @NonNull
  public final CheckBox useDefaultBeltSettings;

  @NonNull
  public final CheckBox useFakePrinter;

  private FragmentNotificationsBinding(@NonNull NestedScrollView rootView,
      @NonNull Button aboutMeButton, @NonNull View customSizesFields, @NonNull Button findMeButton,
      @NonNull Spinner printerChooseSpinner, @NonNull Spinner templateChooseSpinner,
      @NonNull CheckBox useDefaultBeltSettings, @NonNull CheckBox useFakePrinter) {
    this.rootView = rootView;
    this.aboutMeButton = aboutMeButton;
    this.customSizesFields = customSizesFields;
    this.findMeButton = findMeButton;
    this.printerChooseSpinner = printerChooseSpinner;
    this.templateChooseSpinner = templateChooseSpinner;
    this.useDefaultBeltSettings = useDefaultBeltSettings;
    this.useFakePrinter = useFakePrinter;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root rather than the parent, which bind
    // needs because it casts the root to NestedScrollView.
    View root = inflater.inflate(R.layout.fragment_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationsBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // Each step writes id before its lookup, so a break leaves the block with id pointing at the
    // failing view, and the code after the block turns that id into the message.
    missingId: {
      id = R.id.aboutMeButton;
      Button aboutMeButton = rootView.findViewById(id);
      if (aboutMeButton == null) {
        break missingId;
      }

      id = R.id.customSizesFields;
      View customSizesFields = rootView.findViewById(id);
      if (customSizesFields == null) {
        break missingId;
      }

      id = R.id.find_me_button;
      Button findMeButton = rootView.findViewById(id);
      if (findMeButton == null) {
        break missingId;
      }

      id = R.id.printerChooseSpinner;
      Spinner printerChooseSpinner = rootView.findViewById(id);
      if (printerChooseSpinner == null) {
        break missingId;
      }

      id = R.id.templateChooseSpinner;
      Spinner templateChooseSpinner = rootView.findViewById(id);
      if (templateChooseSpinner == null) {
        break missingId;
      }

      id = R.id.useDefaultBeltSettings;
      CheckBox useDefaultBeltSettings = rootView.findViewById(id);
      if (useDefaultBeltSettings == null) {
        break missingId;
      }

      id = R.id.useFakePrinter;
      CheckBox useFakePrinter = rootView.findViewById(id);
      if (useFakePrinter == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top element is not a
      // NestedScrollView, even when all seven children were found.
      return new FragmentNotificationsBinding((NestedScrollView) rootView, aboutMeButton,
          customSizesFields, findMeButton, printerChooseSpinner, templateChooseSpinner,
          useDefaultBeltSettings, useFakePrinter);
    }
    // For example, a layout lacking useFakePrinter passes six lookups, then breaks with id equal
    // to R.id.useFakePrinter, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
