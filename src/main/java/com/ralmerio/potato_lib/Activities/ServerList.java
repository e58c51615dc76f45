/*
 * Lists server folders and opens a country picker for the tapped one. onCreate fills a list from
 * DataManager, registers the activity as its update listener and gives the list to the adapter.
 * The refresh menu item asks DataManager for fresh data, and the onDataUpdate callback then
 * rebuilds the same list in place and redraws the whole adapter.
 */
package com.ralmerio.potato_lib.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ralmerio.potato_lib.Adapters.ServerAdapter;
import com.ralmerio.potato_lib.Models.ServerFolderModel;
import com.ralmerio.potato_lib.Models.ServerModel;
import com.ralmerio.potato_lib.R;
import com.ralmerio.potato_lib.Utils.DataManager;
import com.ralmerio.potato_lib.Utils.IndexedLinkedHashMap;
import com.ralmerio.potato_lib.Utils.PreferenceManager;
import com.ralmerio.potato_lib.databinding.ActivityServerListBinding;

import java.util.ArrayList;
import java.util.List;

public class ServerList extends AppCompatActivity implements DataManager.OnDataUpdate {

    /**
     * Final and only ever refilled by clear and addAll, so the list object handed to the adapter
     * is never replaced.
     */
    private final List<ServerFolderModel> allServers = new ArrayList<>();
    private ServerAdapter adapter;

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityServerListBinding binding = ActivityServerListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);

        allServers.addAll(DataManager.getAllFolders());
        DataManager.setOnDataUpdate(this);

        List<ServerFolderModel> folder = DataManager.getFolderName();
        IndexedLinkedHashMap<String, List<ServerModel>> allServerMap = DataManager.getAllServerMap();

        // Each folder from getFolderName whose name is a key of the server map is appended as a
        // new model with the same flag and name; a null or empty name list adds nothing.
        if (folder != null && !folder.isEmpty()) {
            for (ServerFolderModel folderModel : folder) {
                if (allServerMap.containsKey(folderModel.getFolderName())) {
                    allServers.add(new ServerFolderModel(folderModel.getFlag(), folderModel.getFolderName()));
                }
            }
        }

        // The tapped folder name travels to SelectCountry as the "name" extra.
        adapter = new ServerAdapter(allServers, folderName -> startActivity(new Intent(this, SelectCountry.class).putExtra("name", folderName)));
        binding.serverRecycle.setHasFixedSize(true);
        binding.serverRecycle.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.server_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.refresh_btn) {
            @SuppressLint("UseRequireInsteadOfGet") PreferenceManager manager = PreferenceManager.initPrefManager(this);
            // Ignore refresh requests made within 10 seconds of the last update
            if (System.currentTimeMillis() - manager.getLastUpdate(this) < 10_000L) {
                return false;
            }
            // Stamped before fetching, so with this stamp a tap 4000 ms later is ignored and
            // returns false, while one at 12000 ms fetches again.
            manager.setLastUpdate(System.currentTimeMillis());
            DataManager.getData(this, true);
        }
        return true;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onDataUpdate() {
        allServers.clear();
        allServers.addAll(DataManager.getAllFolders());

        // Only the first fast folder is considered, and it is added only when no equal entry is
        // already in the list.
        List<ServerFolderModel> fastFolder = DataManager.getFastFolder();
        if (fastFolder != null && !fastFolder.isEmpty() && !allServers.contains(fastFolder.get(0))) {
            allServers.add(fastFolder.get(0));
        }
        adapter.notifyDataSetChanged();
    }
}
