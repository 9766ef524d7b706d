/*
 * Wraps the spinner_item layout, whose root is a single TextView, so there are no child views to
 * look up. bind only null-checks the root and casts it.
 */
package com.velrevik.foregroundprinter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.velrevik.foregroundprinter.R;

public final class SpinnerItemBinding implements ViewBinding {
    private final TextView rootView;

    private SpinnerItemBinding(TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    public TextView getRoot() {
        return rootView;
    }

    public static SpinnerItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SpinnerItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The view is added to the parent by hand, so the returned root is the item view and not
        // the parent.
        View root = inflater.inflate(R.layout.spinner_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SpinnerItemBinding bind(View rootView) {
        // With no child lookups to fail, a null root is the only case rejected explicitly.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Requires the layout's root to be a TextView; any other type throws a ClassCastException.
        return new SpinnerItemBinding((TextView) rootView);
    }
}
