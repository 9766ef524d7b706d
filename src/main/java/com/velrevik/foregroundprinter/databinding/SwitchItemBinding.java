/*
 * Wraps the switch_item layout, whose root is a RelativeLayout, without exposing any child views.
 * inflate creates and can attach the tree; bind null-checks the root and casts it.
 */
package com.velrevik.foregroundprinter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

import com.velrevik.foregroundprinter.R;

public final class SwitchItemBinding implements ViewBinding {
    private final RelativeLayout rootView;

    private SwitchItemBinding(RelativeLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static SwitchItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SwitchItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating without attaching keeps the returned view as the item root, and attaching
        // happens afterwards if requested.
        View root = inflater.inflate(R.layout.switch_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SwitchItemBinding bind(View rootView) {
        // A null root fails here with a message naming the argument, before the cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Works only if the layout root is a RelativeLayout; other root types fail on the cast.
        return new SwitchItemBinding((RelativeLayout) rootView);
    }
}
