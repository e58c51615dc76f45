/*
 * Shows server entries as rows with a flag image and a country label, and on a tap records the
 * choice and hands it to one shared listener. onBindViewHolder takes the flag URL, country and
 * config text from each ServerModel and passes them to the view holder. The holder loads either a
 * bundled lightning icon for the fast-server entry or the flag URL through Glide. The listener is
 * static, so setOnServerClick has to be called before any row is tapped, and the listener it sets
 * serves every instance of this adapter.
 */
package com.ralmerio.potato_lib.Adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralmerio.potato_lib.Activities.SelectCountry;
import com.ralmerio.potato_lib.Models.ServerModel;
import com.ralmerio.potato_lib.R;
import com.ralmerio.potato_lib.Utils.Utils;
import com.ralmerio.potato_lib.Utils.VpnManger;
import com.ralmerio.potato_lib.databinding.ServerRowBinding;

import java.util.List;

public class SelectCountryAdapter extends RecyclerView.Adapter<SelectCountryAdapter.SelectCountryViewHolder> {

    private final List<ServerModel> list;
    /**
     * Static, so the listener set last is the one that every adapter instance and every row calls.
     */
    private static OnServerClick onServerClick;

    public SelectCountryAdapter(List<ServerModel> list) {
        this.list = list;
    }


    @NonNull
    @Override
    public SelectCountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false leaves it to RecyclerView to attach the row itself, while still letting
        // the row take its LayoutParams from the parent.
        return new SelectCountryViewHolder(ServerRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SelectCountryViewHolder holder, int position) {

        ServerModel model = list.get(position);

        holder.bind(model.getFlagUrl(),
                model.getCountry(),
                model.getOvpn());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    static protected class SelectCountryViewHolder extends RecyclerView.ViewHolder {

        private final ServerRowBinding binding;

        public SelectCountryViewHolder(ServerRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(String flagUrl, final String country, String ovpn) {

            // The entry named FAST_SERVER is not a real country, so it gets a green background and
            // the lightning icon instead of a flag. Every other row resets the background to
            // transparent, because a recycled holder can still carry the green from an earlier
            // bind.
            if (country.equals(Utils.Constance.FAST_SERVER)) {
                binding.thumb.setBackgroundColor(Color.parseColor("#8ED738"));
                Glide.with(itemView.getContext())
                        .load(R.drawable.ic_round_flash_on_34)
                        .override(160, 120)
                        .into(binding.thumb);
            } else {
                binding.thumb.setBackgroundColor(Color.TRANSPARENT);
                Glide.with(itemView.getContext())
                        .load(flagUrl)
                        .override(160, 120)
                        .into(binding.thumb);
            }


            binding.name.setText(country);

            // A tap does three things in order: it stores the country in VpnManger's static state,
            // tells the listener the country and config text, and then closes the screen. The cast
            // expects the row's context to be the SelectCountry activity.
            binding.getRoot().setOnClickListener(view -> {

                VpnManger.setCountry(country);

                onServerClick.onServerClick(country, ovpn);

                ((SelectCountry) itemView.getContext()).onBackPressed();
            });
        }

    }

    public interface OnServerClick{
        void onServerClick(String country, String ovpn);
    }

    public static void setOnServerClick(OnServerClick onServerClick) {
        SelectCountryAdapter.onServerClick = onServerClick;
    }
}
