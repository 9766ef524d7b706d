/*
 * Binds the views of the settings_spinner_layout resource to typed fields, in the same way as the
 * driver variant but for a different layout. inflate builds the tree and can attach it, and bind
 * requires both TextViews to be present. A missing view ends in a NullPointerException that names
 * the first absent id.
 */
package com.velrevik.foregroundprinter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.velrevik.foregroundprinter.R;

public final class SettingsSpinnerLayoutBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView label;

    public final TextView tvChosenOption;

    private SettingsSpinnerLayoutBinding(LinearLayout rootView, TextView label,
            TextView tvChosenOption) {
        this.rootView = rootView;
        this.label = label;
        this.tvChosenOption = tvChosenOption;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static SettingsSpinnerLayoutBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the root is returned unattached, without layout params generated
        // from its XML root.
        return inflate(inflater, null, false);
    }

    public static SettingsSpinnerLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Attaching is done by hand so that bind gets the layout root rather than the parent that
        // attaching inflation would return.
        View root = inflater.inflate(R.layout.settings_spinner_layout, parent, false);
        if (attachToParent) {
            // A true attachToParent with a null parent throws a NullPointerException at this call.
            parent.addView(root);
        }
        return bind(root);
    }

    public static SettingsSpinnerLayoutBinding bind(View rootView) {
        // Leaving the block early keeps the id of the first missing view.
        int id;
        missingId: {
            id = R.id.label;
            TextView label = rootView.findViewById(id);
            if (label == null) {
                break missingId;
            }

            id = R.id.tvChosenOption;
            TextView tvChosenOption = rootView.findViewById(id);
            if (tvChosenOption == null) {
                break missingId;
            }

            // Succeeds only when the layout's root element is a LinearLayout; otherwise the cast
            // fails.
            return new SettingsSpinnerLayoutBinding((LinearLayout) rootView, label, tvChosenOption);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
