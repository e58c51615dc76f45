/*
 * Binds the server-list screen's layout, with a ConstraintLayout as root, to typed fields for its
 * RecyclerView and Toolbar. The inflate overloads build the view tree and delegate to bind. bind
 * looks up both children by ID in order and throws a NullPointerException naming the first one it
 * cannot find.
 */
package com.ralmerio.potato_lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ralmerio.potato_lib.R;

public final class ActivityServerListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView serverRecycle;

  @NonNull
  public final Toolbar toolbar;

  private ActivityServerListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView serverRecycle, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.serverRecycle = serverRecycle;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityServerListBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityServerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent. The root is added only after inflation, so bind
    // receives the layout root and not the parent.
    View root = inflater.inflate(R.layout.activity_server_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityServerListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is reassigned before each lookup, so on a break it names the view that was not found: if
    // the RecyclerView is present but the toolbar is missing, the message reports the toolbar's
    // ID.
    missingId: {
      id = R.id.server_recycle;
      RecyclerView serverRecycle = rootView.findViewById(id);
      if (serverRecycle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; the cast expects a ConstraintLayout root.
      return new ActivityServerListBinding((ConstraintLayout) rootView, serverRecycle, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
