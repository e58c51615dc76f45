package com.ralmerio.potato_lib.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralmerio.potato_lib.Adapters.SelectCountryAdapter;
import com.ralmerio.potato_lib.Models.ServerModel;
import com.ralmerio.potato_lib.Utils.DataManager;
import com.ralmerio.potato_lib.databinding.ActivitySelectCountryNewBinding;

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
            // Map.get returns null for an unknown name, and that null goes to the adapter as is.
            List<ServerModel> server =  DataManager.getAllServerMap().get(name);
            SelectCountryAdapter adapter = new SelectCountryAdapter(server);
            binding.serverListRecycle.setAdapter(adapter);
        }
    }
}
