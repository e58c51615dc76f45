/*
 * Lists server folders as cards showing a flag and a folder name, and reports the tapped folder's
 * name to the ItemUpdatedListener given at construction. Binding reads the flag and the folder
 * name from each ServerFolderModel. The fast-server folder gets a green background and a bundled
 * lightning icon instead of a flag image. Unlike SelectCountryAdapter, the listener belongs to
 * each instance, and a click looks the folder name up again by position when the tap happens
 * rather than capturing it at bind time.
 */
package com.ralmerio.potato_lib.Adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralmerio.potato_lib.Models.ServerFolderModel;
import com.ralmerio.potato_lib.R;
import com.ralmerio.potato_lib.Utils.ItemUpdatedListener;
import com.ralmerio.potato_lib.Utils.Utils;
import com.ralmerio.potato_lib.databinding.ServerListRowBinding;

import java.util.List;

public class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.ServerViewHolder> {

    /**
     * The constructor stores the caller's list itself, so the rows reflect later changes to it
     * once the caller notifies the adapter.
     */
    private List<ServerFolderModel> folderList;
    private ItemUpdatedListener onServerClick;

    public ServerAdapter(List<ServerFolderModel> folderList, ItemUpdatedListener onServerClick) {
        this.folderList = folderList;
        this.onServerClick = onServerClick;
    }

    @NonNull
    @Override
    public ServerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ServerViewHolder(
                ServerListRowBinding.inflate(
                        LayoutInflater.from(parent.getContext()),
                        parent,
                        false
                )
        );
    }

    @Override
    public void onBindViewHolder(@NonNull ServerViewHolder holder, int position) {
        ServerFolderModel model = folderList.get(position);
        holder.bind(model.getFlag(), model.getFolderName());
    }

    @Override
    public int getItemCount() {
        return this.folderList.size();
    }

    /**
     * An inner class rather than a static one, so the click handler can reach the enclosing
     * adapter's folderList and listener.
     */
    protected class ServerViewHolder extends RecyclerView.ViewHolder {

        private final ServerListRowBinding binding;

        public ServerViewHolder(ServerListRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(String flagUrl, String folderName) {

            // The placeholder shows while Glide loads. The else branch resets the background to
            // transparent so that a recycled card does not keep the fast-server green.
            if (folderName.equals(Utils.Constance.FAST_SERVER)) {
                binding.flagThumb.setBackgroundColor(Color.parseColor("#8ED738"));
                Glide.with(itemView.getContext())
                        .load(R.drawable.ic_round_flash_on_34)
                        .override(160, 120)
                        .placeholder(R.drawable.ic_launcher_background)
                        .into(binding.flagThumb);
            } else {
                binding.flagThumb.setBackgroundColor(Color.TRANSPARENT);
                Glide.with(itemView.getContext())
                        .load(flagUrl)
                        .override(160, 120)
                        .placeholder(R.drawable.ic_launcher_background)
                        .into(binding.flagThumb);
            }


            binding.name.setText(folderName);

            // The folder name is read through getAdapterPosition at tap time, so it follows the
            // holder's current adapter position rather than the position it was bound at.
            binding.getRoot().setOnClickListener(view ->
                    ServerAdapter.this.onServerClick.itemUpdated(
                            folderList.get(getAdapterPosition()).getFolderName()
                    )
            );

        }
    }
}
