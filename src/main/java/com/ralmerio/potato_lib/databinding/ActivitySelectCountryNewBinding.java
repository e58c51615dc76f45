/*
 * Binds the country-selection screen's layout, whose root is a ConstraintLayout, to a typed field
 * so that callers get its RecyclerView without a lookup of their own. inflate builds the view tree
 * and bind finds the one required child by ID, throwing a NullPointerException that names the ID
 * if the layout lacks it.
 */
package com.ralmerio.potato_lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ralmerio.potato_lib.R;

public final class ActivitySelectCountryNewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView serverListRecycle;

    private ActivitySelectCountryNewBinding(@NonNull ConstraintLayout rootView,
                                            @NonNull RecyclerView serverListRecycle) {
        this.rootView = rootView;
        this.serverListRecycle = serverListRecycle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySelectCountryNewBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with no parent and no attaching, so the root's layout
        // attributes have no container to turn them into LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySelectCountryNewBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached, so bind receives the layout's own root; it is
        // added to the parent afterwards, which means attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_select_country_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySelectCountryNewBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // The labeled block lets a failed lookup break out with id still holding the missing
        // view's ID, so one throw after the block can report it.
        missingId:
        {
            id = R.id.server_list_recycle;
            RecyclerView serverListRecycle = rootView.findViewById(id);
            if (serverListRecycle == null) {
                break missingId;
            }

            // The cast expects the layout's top element to be a ConstraintLayout; any other root
            // type throws ClassCastException.
            return new ActivitySelectCountryNewBinding((ConstraintLayout) rootView, serverListRecycle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
