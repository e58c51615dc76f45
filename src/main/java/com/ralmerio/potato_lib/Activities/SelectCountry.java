package com.ralmerio.potato_lib.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralmerio.potato_lib.Adapters.SelectCountryAdapter;
import com.ralmerio.potato_lib.Models.ServerModel;
import com.ralmerio.potato_lib.Utils.DataManager;
import com.ralmerio.potato_lib.databinding.ActivitySelectCountryNewBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the servers for the country passed in the "name" intent extra.
 */
public class SelectCountry extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySelectCountryNewBinding binding = ActivitySelectCountryNewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        String name = getIntent().getStringExtra("name");
        // With a missing or empty name, the list gets no adapter and stays blank.
        if (name != null && !name.isEmpty()){
            // A folder not yet merged into allServerMap (the fast folder after a refresh) takes its
            // servers from serverMap; a folder with no servers opens an empty list.
            List<ServerModel> server =  DataManager.getAllServerMap().get(name);
            if (server == null) server = DataManager.getServerMap().get(name);
            if (server == null) server = new ArrayList<>();
            SelectCountryAdapter adapter = new SelectCountryAdapter(server);
            binding.serverListRecycle.setAdapter(adapter);
        }
    }
}
