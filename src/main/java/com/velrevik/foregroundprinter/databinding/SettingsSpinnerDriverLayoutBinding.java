/*
 * Binds the views of the settings_spinner_driver_layout resource to typed fields. The inflate
 * overloads build the view tree and can attach it to a parent, then pass the root to bind. bind
 * looks up the label and chosen-option TextViews by id and wraps them with the root LinearLayout,
 * or throws if either one is missing.
 */
package com.velrevik.foregroundprinter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.velrevik.foregroundprinter.R;

public final class SettingsSpinnerDriverLayoutBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView label;

    public final TextView tvChosenOption;

    private SettingsSpinnerDriverLayoutBinding(LinearLayout rootView, TextView label,
            TextView tvChosenOption) {
        this.rootView = rootView;
        this.label = label;
        this.tvChosenOption = tvChosenOption;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static SettingsSpinnerDriverLayoutBinding inflate(LayoutInflater inflater) {
        // With a null parent and no attaching, the root comes back detached, and the layout params
        // declared on its XML root are not generated.
        return inflate(inflater, null, false);
    }

    public static SettingsSpinnerDriverLayoutBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false and adding the view by hand means bind receives the inflated
        // root itself; attaching inside inflate would return the parent instead.
        View root = inflater.inflate(R.layout.settings_spinner_driver_layout, parent, false);
        if (attachToParent) {
            // The parent must be non-null whenever attachToParent is true, or this call throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static SettingsSpinnerDriverLayoutBinding bind(View rootView) {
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

            // The cast requires the layout's root element to be a LinearLayout; any other root
            // type throws a ClassCastException here.
            return new SettingsSpinnerDriverLayoutBinding((LinearLayout) rootView, label,
                    tvChosenOption);
        }
        // The numeric id becomes its full "package:type/name" form, so the error names the missing
        // view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
