/*
 * Connects the dashboard layout to code through four typed child views inside a LinearLayout root:
 * a device registration view, a list view, a printer connection view and a test print button. Both
 * inflate overloads end in bind, which resolves the children one by one and stops at the first one
 * missing. Callers reach the children through public final fields that are set once in the private
 * constructor.
 */
package com.velrevik.foregroundprinter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.velrevik.foregroundprinter.R;

import ru.velrevik.ui.view.DeviceRegistrationView;
import ru.velrevik.ui.view.PrinterConnectionView;

public final class FragmentDashboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DeviceRegistrationView deviceRegistrationView;

  @NonNull
  public final ListView labelsPrintingFakedView;

  @NonNull
  public final PrinterConnectionView printer;

  @NonNull
  public final Button testPrintButton;

  private FragmentDashboardBinding(@NonNull LinearLayout rootView,
      @NonNull DeviceRegistrationView deviceRegistrationView,
      @NonNull ListView labelsPrintingFakedView, @NonNull PrinterConnectionView printer,
      @NonNull Button testPrintButton) {
    this.rootView = rootView;
    this.deviceRegistrationView = deviceRegistrationView;
    this.labelsPrintingFakedView = labelsPrintingFakedView;
    this.printer = printer;
    this.testPrintButton = testPrintButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the inflated layout itself. The parent only
    // supplies layout params, and the optional add below keeps that view as the binding root.
    View root = inflater.inflate(R.layout.fragment_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // Lookups run in a fixed order, and each one assigns id before searching, so the error always
    // names the first view found missing even if later ones are absent too.
    missingId: {
      id = R.id.device_registration_view;
      DeviceRegistrationView deviceRegistrationView = rootView.findViewById(id);
      if (deviceRegistrationView == null) {
        break missingId;
      }

      id = R.id.labelsPrintingFakedView;
      ListView labelsPrintingFakedView = rootView.findViewById(id);
      if (labelsPrintingFakedView == null) {
        break missingId;
      }

      id = R.id.printer;
      PrinterConnectionView printer = rootView.findViewById(id);
      if (printer == null) {
        break missingId;
      }

      id = R.id.test_print_button;
      Button testPrintButton = rootView.findViewById(id);
      if (testPrintButton == null) {
        break missingId;
      }

      return new FragmentDashboardBinding((LinearLayout) rootView, deviceRegistrationView,
          labelsPrintingFakedView, printer, testPrintButton);
    }
    // For example, if the list view lookup returns null, id is still R.id.labelsPrintingFakedView
    // and the message carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
