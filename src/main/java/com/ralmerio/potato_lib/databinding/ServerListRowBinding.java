/*
 * Binds one server-list row, a MaterialCardView root holding a flag image and a name label, to the
 * typed fields that ServerAdapter's view holder uses. inflate builds the row and bind finds both
 * children by ID, throwing a NullPointerException that names the first one missing.
 */
package com.ralmerio.potato_lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.ralmerio.potato_lib.R;
import com.google.android.material.card.MaterialCardView;

public final class ServerListRowBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatImageView flagThumb;

  @NonNull
  public final TextView name;

  private ServerListRowBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatImageView flagThumb, @NonNull TextView name) {
    this.rootView = rootView;
    this.flagThumb = flagThumb;
    this.name = name;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    // Returns the card, which ServerAdapter's view holder passes to the ViewHolder constructor and
    // sets its click listener on.
    return rootView;
  }

  @NonNull
  public static ServerListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // ServerAdapter passes the RecyclerView as parent with attachToParent false, so the card gets
    // LayoutParams from that parent but is left for RecyclerView to add.
    View root = inflater.inflate(R.layout.server_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerListRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // If flag_thumb is missing, the block breaks before name is looked up, so the error reports
    // only the first absent ID.
    missingId: {
      id = R.id.flag_thumb;
      AppCompatImageView flagThumb = rootView.findViewById(id);
      if (flagThumb == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      // The cast expects the row layout's top element to be a MaterialCardView.
      return new ServerListRowBinding((MaterialCardView) rootView, flagThumb, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
