package com.ralmerio.potato_lib.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ralmerio.potato_lib.Models.ServerFolderModel;
import com.ralmerio.potato_lib.Models.ServerModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so every caller and every Firebase callback reads and writes the same
 * lists, maps, counters and listeners.
 */
public class DataManager {
    private static final String TAG = "DataManager";
    /**
     * Folder entries taken from the Realtime Database children or from the splash Firestore
     * collection; getSplashServer clears it before refilling.
     */
    private static final List<ServerFolderModel> folderName = new ArrayList<>();
    private static String USERNAME;
    private static String PASSWORD;
    /**
     * Folder name to server list for downloads made with isAllServers false; getDataOnline writes
     * it with add(folderName, urls) after each file is ready.
     */
    private static final IndexedLinkedHashMap<String, List<ServerModel>> serverMap = new IndexedLinkedHashMap<>();
    private static OnDataUpdate onDataUpdate;
    /**
     * Local root for cached folders, set by getData from Utils.getParentFolder before any Firebase
     * request starts; getDataOnline builds parent/folderName from it.
     */
    public static File parent;
    /**
     * Entries for the child keyed "fastest server"; fastServer gets one model for each file of
     * that folder that is freshly downloaded.
     */
    private static final List<ServerFolderModel> fastFolder = new ArrayList<>();
    private static final List<ServerModel> fastServer = new ArrayList<>();
    /**
     * Starts true and becomes false only when a credential document leaves both USERNAME and
     * PASSWORD non-null; every error path sets it back to true.
     */
    private static boolean loadingCredentialDataFail = true;
    private static final List<ServerFolderModel> allFolders = new ArrayList<>();
    /**
     * Per-folder lists for downloads made with isAllServers true, plus a copy of the serverMap
     * entries once every folder is complete.
     */
    private static final IndexedLinkedHashMap<String, List<ServerModel>> allServerMap = new IndexedLinkedHashMap<>();
    /**
     * File names parsed from the HTTP JSON replies: allServerFiles for the all-servers folder and
     * splashFiles for the splash folder.
     */
    private static final List<String> allServerFiles = new ArrayList<>();
    private static final List<String> splashFiles = new ArrayList<>();

    /**
     * Scratch result of the completion check in getDataOnline; it is reset to false right after
     * "data_down" is sent.
     */
    private static boolean allServersFlag;
    /**
     * Folder name to the file count reported by listAll in an all-servers round; its size is
     * compared with allFolders.size() to tell whether every folder has reported.
     */
    private static final Map<String, Integer> allFileSizeMap = new HashMap<>();


    private static OnCredentialDataUpdate onCredentialDataUpdate;
    private static OnCredentialError onCredentialError;
    /**
     * Chooses which credential fields and folder ids are used: 0 selects one set, and any other
     * integer selects the other. It stays 0 until a credential document is read.
     */
    private static int selectedFlag;
    /**
     * Folder ids sent as the "package" form field by getDataFromServer; the two SURF values are
     * trimmed when read and the two IP values are not.
     */
    private static String SURF_SPLASH_FOL;
    private static String SURF_ALL_FOL;
    private static String IP_SPLASH_FOL;
    private static String IP_ALL_FOL;
    /**
     * File name returned by the last successful chooseRandomFile call in getSplashData.
     */
    private static String selectedSplash;
    /**
     * Created on first use by getStorage.
     */
    private static FirebaseStorage firebaseStorage;
    private static OnlineDataGetError onlineDataGetError;
    private static ItemUpdatedListener itemUpdatedListener;


    /**
     * Registers the listener that getDataOnline calls with the folder name each time one file has
     * been merged.
     */
    public static void setItemAddedListener(ItemUpdatedListener itemUpdatedListener) {
        DataManager.itemUpdatedListener = itemUpdatedListener;
    }

    /**
     * Called after every single file is merged, not only when a folder or round finishes.
     */
    public static void setOnDataUpdate(OnDataUpdate onDataUpdate) {
        DataManager.onDataUpdate = onDataUpdate;
    }

    /**
     * Returns the shared map itself, so callers see later additions rather than a snapshot.
     */
    public static IndexedLinkedHashMap<String, List<ServerModel>> getServerMap() {
        return serverMap;
    }

    public static String getUSERNAME() {
        return USERNAME;
    }

    public static String getPASSWORD() {
        return PASSWORD;
    }

    public static List<ServerFolderModel> getFolderName() {
        return folderName;
    }


    public static List<ServerFolderModel> getFastFolder() {
        return fastFolder;
    }

    public static List<ServerModel> getFastServer() {
        return fastServer;
    }


    /**
     * True before any credential read finishes and after any credential error.
     */
    public static boolean isLoadingCredentialDataFail() {
        return loadingCredentialDataFail;
    }

    public static List<ServerFolderModel> getAllFolders() {
        return allFolders;
    }

    public static IndexedLinkedHashMap<String, List<ServerModel>> getAllServerMap() {
        return allServerMap;
    }

    public static List<String> getAllServerFiles() {
        return allServerFiles;
    }

    public static List<String> getSplashFiles() {
        return splashFiles;
    }

    public static String getSelectedSplash() {
        return selectedSplash;
    }

    public static void setOnCredentialDataUpdate(OnCredentialDataUpdate onCredentialDataUpdate) {
        DataManager.onCredentialDataUpdate = onCredentialDataUpdate;
    }

    public static void setOnCredentialError(OnCredentialError onCredentialError) {
        DataManager.onCredentialError = onCredentialError;
    }


    public static void setOnlineDataGetError(OnlineDataGetError onlineDataGetError) {
        DataManager.onlineDataGetError = onlineDataGetError;
    }


    /**
     * Callback that getDataOnline fires after each merged file.
     */
    public interface OnDataUpdate {
        void onDataUpdate();
    }

    /**
     * Registers a persistent listener on the Realtime Database root, so onDataChange runs once
     * with the current data and again on every later change. Without network it returns at once
     * and no listener is added.
     */
    private static void getCredential(Context context) {

        if (!checkNetwork(context)) return;
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        FirebaseStorage storage = FirebaseStorage.getInstance();
        rootRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Routing by child key: "username" and "pass" set the credentials. "fastest
                // server" adds to fastFolder and downloads the folder named by the key itself. Any
                // other key adds a folderName entry from its "name" value and then calls
                // getDataOnline for every entry collected so far. With default children A then B,
                // A's turn downloads A, and B's turn downloads A and B.
                for (DataSnapshot child : snapshot.getChildren()) {
                    String key = child.getKey();
                    if (key != null) {
                        switch (key) {
                            case "username":
                                USERNAME = child.getValue().toString();
                                break;
                            case "pass":
                                PASSWORD = child.getValue().toString();
                                break;
                            case "fastest server":
                                Object flag = child.child("flag").getValue();
                                Object folder = child.child("name").getValue();
                                if (flag != null && folder != null) {
                                    fastFolder.add(new ServerFolderModel(flag.toString(), key));
                                    // Passes the key ("fastest server") as the folder name, which
                                    // getDataOnline matches with contains("fastest") for the
                                    // dialog counters and with equals for fastServer.
                                    getDataOnline(context, storage, key, flag.toString(), false);
                                }
                                break;
                            default:
                                flag = child.child("flag").getValue();
                                folder = child.child("name").getValue();
                                if (flag != null && folder != null) {
                                    folderName.add(new ServerFolderModel(flag.toString(), folder.toString()));
                                }
                                for (ServerFolderModel item : folderName) {
                                    getDataOnline(context, storage, item.getFolderName(), item.getFlag(), false);
                                }

                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Only sets the failure flag; onCredentialError is not called on this path.
                Log.e(TAG, "onCancelled: " + error);
                loadingCredentialDataFail = true;
            }
        });
    }

    /**
     * Progress counters for folders whose name contains "fastest". totalNumberOfFiles comes from
     * the listing size and numberOfFileDown rises as each file becomes ready. For a three-file
     * folder the counts go 1/3, 2/3, 3/3, and show_dialog is sent at 3/3. Both counters are then
     * reset.
     */
    private static int numberOfFileDown;
    private static int totalNumberOfFiles;

    /**
     * Asynchronous: returns right after starting the Storage listing and reports results only
     * through the maps, listeners and broadcasts. It returns silently without network. It needs
     * parent to be set first. isAllServers picks the target map and the completion rule.
     */
    public static void getDataOnline(Context context, FirebaseStorage storage, final String folderName, final String flag, final boolean isAllServers) {
        if (!checkNetwork(context)) return;
        // The Storage path is the folder name at the bucket root.
        StorageReference storageRef = storage.getReference().child(folderName);
        final File tempFolder = new File(parent, folderName);
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }


        // listAll gives the files directly under the folder in getItems(). urls is created once
        // per listing and shared by every file callback of that listing, so it grows as files
        // finish, and the same list object is stored again each time.
        storageRef.listAll().addOnSuccessListener(listResult -> {
                    List<ServerModel> urls = new ArrayList<>();
                    for (@NonNull StorageReference item : listResult.getItems()) {
                        if (folderName.contains("fastest")) {
                            // Set to the same listing size on every iteration; only folders whose
                            // name contains "fastest" touch the counters.
                            totalNumberOfFiles = listResult.getItems().size();
                        }

                        // All file of 1 folder will download at same time. after finishing all add all to the map
                        if (isAllServers) {
                            // Records the expected file count for this folder. A folder with no
                            // files never enters this loop and gets no entry, so
                            // allFileSizeMap.size() cannot reach allFolders.size() in that round.
                            allFileSizeMap.put(folderName, listResult.getItems().size());
                        }

                        File localFile = new File(tempFolder, item.getName());
                        localFile.deleteOnExit();

                        // Three cases: a missing file is downloaded; an existing file is reused if
                        // its last change was at most ten minutes ago; otherwise it is deleted and
                        // downloaded again.
                        if (!(localFile.exists())) {
                            localFile.delete();
                            // getFile writes the Storage object into localFile; the success
                            // listener runs after the whole file is on disk.
                            item.getFile(localFile).addOnSuccessListener(taskSnapshot -> {
                                if (folderName.contains("fastest")) {
                                    numberOfFileDown++;
                                }
                                // Adds this file, then merges in any serverMap entries for the
                                // folder that urls does not hold yet. The contains check relies on
                                // ServerModel's equality. The merge reads serverMap even in an
                                // all-servers round.
                                urls.add(new ServerModel(folderName, flag, localFile.getName()));
                                List<ServerModel> servers = serverMap.get(folderName);
                                if (servers != null) {
                                    for (ServerModel server : servers) {
                                        if (!urls.contains(server)) {
                                            urls.add(server);
                                        }
                                    }
                                }

                                // Only the exact name "fastest server" feeds fastServer; other
                                // names containing "fastest" still drive the counters.
                                if (folderName.equals("fastest server"))
                                    fastServer.add(new ServerModel(folderName, flag, localFile.getName()));

                                // Stores the merged list under the folder name in the map that
                                // matches the round.
                                if (!isAllServers)
                                    serverMap.add(folderName, urls);
                                else
                                    allServerMap.add(folderName, urls);

                                if (onDataUpdate != null) {
                                    onDataUpdate.onDataUpdate();
                                }
                                if (itemUpdatedListener != null) {
                                    itemUpdatedListener.itemUpdated(folderName);
                                }

                                Log.i(TAG, "getDataOnline: " + serverMap);

                                // The completion check runs only once every folder in allFolders
                                // has reported its count. It then needs each folder's list in
                                // allServerMap to match that count. Example: X expects 3 and Y
                                // expects 2. With lists of 3 and 1 the loop stops at Y with false.
                                // Once Y reaches 2, the check passes.
                                if (isAllServers) {
                                    if (allFolders.size() == allFileSizeMap.size()) {
                                        for (Map.Entry<String, Integer> entry : allFileSizeMap.entrySet()) {
                                            Log.i(TAG, "getDataOnline:all " + entry.getKey() + "/" + entry.getValue());
                                            List<ServerModel> list = allServerMap.get(entry.getKey());
                                            // All folders must be complete: the first folder
                                            // still missing files ends the loop with false.
                                            allServersFlag = list != null && list.size() == entry.getValue();
                                            if (!allServersFlag) break;
                                        }
                                        if (allServersFlag) {
                                            Log.i(TAG, "getDataOnline: all downloaded2" + serverMap);
                                            // On completion the non-all-servers lists are copied
                                            // into allServerMap, so readers of allServerMap also
                                            // see those folders.
                                            for (Map.Entry<String, List<ServerModel>> s : serverMap.entrySet()) {
                                                String key = s.getKey();
                                                List<ServerModel> serverModels = s.getValue();
                                                if (key != null && serverModels != null)
                                                    allServerMap.add(key, serverModels);
                                            }
                                            // Sends an implicit broadcast with action "data_down".
                                            // The fresh-cache branch below sends the same
                                            // broadcast after a 300 ms delay instead.
                                            context.sendBroadcast(new Intent().setAction("data_down"));
                                            Log.i(TAG, "getDataOnline:time " + System.currentTimeMillis());
                                            allServersFlag = false;
                                            // Clearing the counts makes the size check fail for
                                            // any later callbacks of this round, so "data_down" is
                                            // sent once per round.
                                            allFileSizeMap.clear();
                                        }
                                    }

                                } else {
                                    // Non-all-servers folders share the "fastest" counters. A
                                    // folder without "fastest" in its name leaves them unchanged,
                                    // so when both are 0 it also sends show_dialog.
                                    if (numberOfFileDown == totalNumberOfFiles) {
                                        // The no-argument Handler posts to the calling thread's
                                        // Looper. The counters are reset inside the delayed task,
                                        // so during those 200 ms they stay equal.
                                        new Handler().postDelayed(() -> {
                                            context.sendBroadcast(new Intent().setAction("show_dialog"));
                                            numberOfFileDown = 0;
                                            totalNumberOfFiles = 0;
                                        }, 200);

                                    } else
                                        Log.i(TAG, "getDataOnline: " + numberOfFileDown + "  " + totalNumberOfFiles);
                                }

                            }).addOnFailureListener(e -> {
                                // A failed download is only logged: no counter is incremented and
                                // no list grows, so that round's show_dialog or data_down check
                                // cannot pass.
                                e.printStackTrace();
                                Log.i(TAG, "onFailure: " + e);
                            });
                        } else {
                            // A cached file is reused only while it is at most ten minutes
                            // (600000 ms) old. Otherwise it is deleted and downloaded again.
                            if (System.currentTimeMillis() - localFile.lastModified() <= 600000) {
                                // Fresh cache hit: the same merge, notifications and completion
                                // checks as a download, run at once inside the listing callback.
                                Log.i(TAG, "getDataOnline: low");

                                if (folderName.contains("fastest")) {
                                    numberOfFileDown++;
                                }

                                urls.add(new ServerModel(folderName, flag, localFile.getName()));
                                List<ServerModel> servers = serverMap.get(folderName);
                                if (servers != null) {
                                    for (ServerModel server : servers) {
                                        if (!urls.contains(server)) {
                                            urls.add(server);
                                        }
                                    }
                                }
                                if (!isAllServers)
                                    serverMap.add(folderName, urls);
                                else
                                    allServerMap.add(folderName, urls);

                                if (onDataUpdate != null) {
                                    onDataUpdate.onDataUpdate();
                                }
                                if (itemUpdatedListener != null) {
                                    itemUpdatedListener.itemUpdated(folderName);
                                }

                                if (isAllServers) {
                                    if (allFolders.size() == allFileSizeMap.size()) {
                                        for (Map.Entry<String, Integer> entry : allFileSizeMap.entrySet()) {
                                            Log.i(TAG, "getDataOnline:all " + entry.getKey() + "/" + entry.getValue());
                                            List<ServerModel> list = allServerMap.get(entry.getKey());
                                            allServersFlag = list != null && list.size() == entry.getValue();
                                            if (!allServersFlag) break;
                                        }
                                        if (allServersFlag) {
                                            for (Map.Entry<String, List<ServerModel>> s : serverMap.entrySet()) {
                                                String key = s.getKey();
                                                List<ServerModel> serverModels = s.getValue();
                                                if (key != null && serverModels != null)
                                                    allServerMap.add(key, serverModels);
                                            }
                                            // In this branch "data_down" is sent after 300 ms
                                            // instead of immediately.
                                            new Handler().postDelayed(() ->
                                                    context.sendBroadcast(new Intent().setAction("data_down")), 300);
                                            allServersFlag = false;
                                            allFileSizeMap.clear();
                                        }
                                    }

                                } else {
                                    if (numberOfFileDown == totalNumberOfFiles) {
                                        new Handler().postDelayed(() -> {
                                            context.sendBroadcast(new Intent().setAction("show_dialog"));
                                            numberOfFileDown = 0;
                                            totalNumberOfFiles = 0;
                                        }, 200);
                                    } else
                                        Log.i(TAG, "getDataOnline: " + numberOfFileDown + "  " + totalNumberOfFiles);
                                }

                            } else {
                                // A stale file is removed so the download writes a new copy with a
                                // new lastModified. For example, a file last changed 12 minutes
                                // ago gives 720000 > 600000 and lands here; a later run within ten
                                // minutes reuses the new copy.
                                localFile.delete();
                                item.getFile(localFile).addOnSuccessListener(taskSnapshot -> {
                                    if (folderName.contains("fastest")) {
                                        numberOfFileDown++;
                                    }
                                    urls.add(new ServerModel(folderName, flag, localFile.getName()));
                                    List<ServerModel> servers = serverMap.get(folderName);
                                    if (servers != null) {
                                        for (ServerModel server : servers) {
                                            if (!urls.contains(server)) {
                                                urls.add(server);
                                            }
                                        }
                                    }

                                    // Only freshly downloaded files of the exact "fastest server"
                                    // folder are added to fastServer.
                                    if (folderName.equals("fastest server")) {
                                        fastServer.add(new ServerModel(folderName, flag, localFile.getName()));
                                    }
                                    if (!isAllServers)
                                        serverMap.add(folderName, urls);
                                    else
                                        allServerMap.add(folderName, urls);

                                    if (onDataUpdate != null) {
                                        onDataUpdate.onDataUpdate();
                                    }
                                    if (itemUpdatedListener != null) {
                                        itemUpdatedListener.itemUpdated(folderName);
                                    }
                                    Log.i(TAG, "getDataOnline: " + serverMap);

                                    // Same completion rule as the first download branch; whichever
                                    // callback completes the last folder sends "data_down" and
                                    // clears the counts.
                                    if (isAllServers) {
                                        if (allFolders.size() == allFileSizeMap.size()) {
                                            for (Map.Entry<String, Integer> entry : allFileSizeMap.entrySet()) {
                                                Log.i(TAG, "getDataOnline:all " + entry.getKey() + "/" + entry.getValue());
                                                List<ServerModel> list = allServerMap.get(entry.getKey());
                                                allServersFlag = list != null && list.size() == entry.getValue();
                                                if (!allServersFlag) break;

                                            }
                                            if (allServersFlag) {
                                                Log.i(TAG, "getDataOnline: all downloaded2" + serverMap);
                                                for (Map.Entry<String, List<ServerModel>> s : serverMap.entrySet()) {
                                                    String key = s.getKey();
                                                    List<ServerModel> serverModels = s.getValue();
                                                    if (key != null && serverModels != null)
                                                        allServerMap.add(key, serverModels);
                                                }
                                                context.sendBroadcast(new Intent().setAction("data_down"));
                                                Log.i(TAG, "getDataOnline:time " + System.currentTimeMillis());
                                                allServersFlag = false;
                                                allFileSizeMap.clear();
                                            }
                                        }

                                    } else {
                                        if (numberOfFileDown == totalNumberOfFiles) {
                                            new Handler().postDelayed(() -> {
                                                context.sendBroadcast(new Intent().setAction("show_dialog"));
                                                numberOfFileDown = 0;
                                                totalNumberOfFiles = 0;
                                            }, 200);

                                        } else
                                            Log.i(TAG, "getDataOnline: " + numberOfFileDown + "  " + totalNumberOfFiles);
                                    }

                                }).addOnFailureListener(e -> {
                                    // A failed re-download is only logged, and the stale file has
                                    // already been deleted.
                                    e.printStackTrace();
                                    Log.i(TAG, "onFailure: " + e);
                                });

                            }
                        }

                    }
                }
        ).addOnFailureListener(e -> {
            // When the listing itself fails, the folder never reports a count, so an all-servers
            // round that includes it never sends "data_down".
            e.printStackTrace();
            Log.i(TAG, "onFailure: " + e);
        });
    }

    /**
     * True only when the mobile or Wi-Fi network reports CONNECTED. Other transports are not
     * checked, and a device without one of the two (a Wi-Fi-only tablet) has no info for it.
     */
    public static boolean checkNetwork(Context context) {
        // Queries only the mobile and Wi-Fi network types; && binds tighter than ||, so either
        // connected type alone is enough.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED ||
                wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * Entry point for loading. isRootFile also turns on the Realtime Database read. parent is set
     * before the network check, so local paths exist even when loading stops here.
     */
    public static void getData(Context context, boolean isRootFile) {
        parent = Utils.getParentFolder(context);
        try {

            // Without network no Firebase request starts; the failure flag is set and the error
            // listener is told.
            if (!checkNetwork(context)) {
                loadingCredentialDataFail = true;
                if (onCredentialError != null) {
                    onCredentialError.onCredentialError(new Exception("Unable to init firebase- No network"));
                }
                return;
            }

            Log.i(TAG, "getDataTime: credential  " + Utils.getHumanDate());
            FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
            // The credential read, the optional Realtime Database read and the folder read run at
            // the same time, and their callbacks can finish in any order.
            getCredential(firebaseFirestore);
            // A refresh (isRootFile) also reads the Realtime Database root: the fast folder.
            if (isRootFile) getCredential(context);
            getAllServers(firebaseFirestore, context);

        } catch (Exception e) {
            e.printStackTrace();
            loadingCredentialDataFail = true;
            if (onCredentialError != null) {
                onCredentialError.onCredentialError(new Exception("Unable to init firebase"));
            }
        }
    }

    /**
     * Reads every document in the "credential" collection and handles each one on its own. Later
     * documents overwrite the static fields, and the success or error callback can fire once per
     * document.
     */
    private static void getCredential(FirebaseFirestore firebaseFirestore) {
        firebaseFirestore.collection("credential").get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                try {
                    QuerySnapshot snapshot = task.getResult();
                    if (snapshot != null && !snapshot.isEmpty()) {
                        for (QueryDocumentSnapshot queryDocumentSnapshot : task.getResult()) {
                            try {

                                // Without selectionFlag the document is skipped with an error. On
                                // a successful task getException() is null, so the listener
                                // receives null here.
                                Object flag = queryDocumentSnapshot.getData().get("selectionFlag");

                                if (flag == null) {
                                    loadingCredentialDataFail = true;
                                    if (onCredentialError != null) {
                                        onCredentialError.onCredentialError(task.getException());
                                    }
                                    continue;
                                }

                                // Parses the flag as an integer. For example "1" gives 1 and takes
                                // the second branch, while a non-number throws and is reported by
                                // the catch at the end of this document's loop.
                                selectedFlag = Integer.parseInt(flag.toString());
                                Object userName;
                                Object pass;
                                Object selectedSplashFolder;
                                Object selectedAllFolder;

                                // 0 reads the first set of field names and any other value reads
                                // the second; a field that is absent leaves the earlier value in
                                // place.
                                if (selectedFlag == 0) {
                                    userName = queryDocumentSnapshot.getData().get("username");
                                    pass = queryDocumentSnapshot.getData().get("pass");
                                    selectedSplashFolder = queryDocumentSnapshot.getData().get("SurfSplashFolder");
                                    selectedAllFolder = queryDocumentSnapshot.getData().get("SurfAllFolder");

                                    if (userName != null) {
                                        USERNAME = userName.toString();
                                    }
                                    if (pass != null) {
                                        PASSWORD = pass.toString();
                                    }


                                    if (selectedSplashFolder != null) {
                                        // The splash and all-servers folder ids become the
                                        // "package" value that getDataFromServer posts.
                                        SURF_SPLASH_FOL = selectedSplashFolder.toString().trim();
                                    }
                                    if (selectedAllFolder != null) {
                                        SURF_ALL_FOL = selectedAllFolder.toString().trim();
                                    }

                                } else {
                                    userName = queryDocumentSnapshot.getData().get("IpVanishUser");
                                    pass = queryDocumentSnapshot.getData().get("IpVanishPass");
                                    selectedSplashFolder = queryDocumentSnapshot.getData().get("IpVanishSplashFolder");
                                    selectedAllFolder = queryDocumentSnapshot.getData().get("IpVanishAllFolder");

                                    if (userName != null) {
                                        USERNAME = userName.toString();
                                    }
                                    if (pass != null) {
                                        PASSWORD = pass.toString();
                                    }


                                    if (selectedSplashFolder != null) {
                                        IP_SPLASH_FOL = selectedSplashFolder.toString();
                                    }
                                    if (selectedAllFolder != null) {
                                        IP_ALL_FOL = selectedAllFolder.toString();
                                    }
                                }

                                // Checks the static fields, not this document's values, so
                                // credentials left by an earlier document or by the Realtime
                                // Database read also count as success.
                                if (USERNAME == null || PASSWORD == null) {
                                    loadingCredentialDataFail = true;
                                    if (onCredentialError != null) {
                                        onCredentialError.onCredentialError(task.getException());
                                    }
                                } else {
                                    loadingCredentialDataFail = false;
                                    if (onCredentialDataUpdate != null) {
                                        onCredentialDataUpdate.onCredentialDataUpdate();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                loadingCredentialDataFail = true;
                                if (onCredentialError != null) {
                                    onCredentialError.onCredentialError(e);
                                }
                            }
                        }

                    } else {
                        // An empty or null result is reported as an error, with the task's
                        // exception, which is null here.
                        loadingCredentialDataFail = true;
                        if (onCredentialError != null) {
                            onCredentialError.onCredentialError(task.getException());
                        }
                    }
                } catch (Exception e) {
                    // Any error raised while reading the result or iterating marks the load as
                    // failed.
                    e.printStackTrace();
                    loadingCredentialDataFail = true;
                    if (onCredentialError != null) {
                        onCredentialError.onCredentialError(e);
                    }
                    Log.e(TAG, "getCredential: may called getResult() in illegal state");
                }


            } else {
                // A failed task is logged and reported with its exception.
                Log.e(TAG, "onComplete: " + task.getException());
                loadingCredentialDataFail = true;
                if (onCredentialError != null) {
                    onCredentialError.onCredentialError(task.getException());
                }
            }

        }).addOnFailureListener(e -> {
            loadingCredentialDataFail = true;

            if (onCredentialError != null) {
                onCredentialError.onCredentialError(e);
            }
        });
    }

    /**
     * Clears folderName, reads the splash folder collection, and downloads one randomly chosen
     * folder in a non-all-servers round.
     */
    private static void getSplashServer(FirebaseFirestore firebaseFirestore, Context context) {
        try {
            folderName.clear();
            Log.i(TAG, "getSplashServer: time" + System.currentTimeMillis());
            firebaseFirestore.collection("VpnSplash Servers").get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                Object folder;
                                Object flag;
                                for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {

                                    flag = documentSnapshot.getData().get("flag");
                                    folder = documentSnapshot.getData().get("folder");

                                    if (flag != null && folder != null) {
                                        folderName.add(new ServerFolderModel(flag.toString().trim(), folder.toString().trim()));
                                    }
                                }
                                Log.i(TAG, "getSplashServer:2 time" + System.currentTimeMillis());
                                // Picks a uniform index below the list size, for example 0 to 3
                                // for four folders.
                                int rand = new Random().nextInt(folderName.size());
                                DataManager.getDataOnline(context, getStorage(), folderName.get(rand).getFolderName(), folderName.get(rand).getFlag(), false);
                            } else {
                                Log.i(TAG, "onComplete: error " + task.getException());
                                loadingCredentialDataFail = true;
                            }
                        }
                    });
        } catch (Exception e) {
            // Catches only errors thrown while starting the query; errors inside the callback are
            // not covered.
            e.printStackTrace();
            Log.e(TAG, "Firebase issue ", e);
        }

    }

    /**
     * Rebuilds allFolders from the "All Servers" collection, keeping only documents that have both
     * flag and folder, trimmed. It then starts the per-folder downloads. On a failed query it only
     * logs, and allFolders stays empty.
     */
    private static void getAllServers(FirebaseFirestore firebaseFirestore, Context context) {
        try {
            allFolders.clear();
            //getting the database table
            firebaseFirestore.collection("All Servers").get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                Object folder;
                                Object flag;
                                for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                                    flag = documentSnapshot.getData().get("flag");
                                    folder = documentSnapshot.getData().get("folder");

                                    if (flag != null && folder != null) {
                                        allFolders.add(new ServerFolderModel(flag.toString().trim(), folder.toString().trim()));
                                    }
                                }
                                // Called after the loop, so allFolders.size() is final before any
                                // getDataOnline callback compares it with allFileSizeMap.
                                getAllServersFile(context);
                            } else {
                                Log.i(TAG, "onComplete: error " + task.getException());

                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Synchronous HTTP load of the all-servers file list for the folder id matching selectedFlag.
     * Splash files not already present are appended, so [a, b] plus splash [b, c] gives [a, b, c].
     */
    public static void getAllServers(Context context) {
        String jsonResponse = getDataFromServer(selectedFlag == 0 ? SURF_ALL_FOL : IP_ALL_FOL);

        if (jsonResponse != null) {
            parseData(jsonResponse, context, true);
            for (String s : splashFiles) {
                if (!allServerFiles.contains(s)) {
                    allServerFiles.add(s);
                }
            }

        } else {
            if (onlineDataGetError != null) {
                onlineDataGetError.onlineDataGetError(new Exception("No DATA"));
            }
        }
    }

    /**
     * Synchronous HTTP load of the splash list, then one random file is downloaded and its name
     * stored in selectedSplash. The name is returned even when downloadFile reports an error, so
     * selectedSplash is set whenever a URL was picked.
     */
    public static void getSplashData(Context context) {
        String jsonResponse = getDataFromServer(selectedFlag == 0 ? SURF_SPLASH_FOL : IP_SPLASH_FOL);
        if (jsonResponse != null) {
            parseData(jsonResponse, context, false);

            String s;
            // An empty result means chooseRandomFile found no network or no files and has already
            // reported its own error, so the listener also receives "no config".
            if (!(s = chooseRandomFile(splashFiles, context)).isEmpty()) {
                selectedSplash = s;
            } else {
                if (onlineDataGetError != null) {
                    onlineDataGetError.onlineDataGetError(new Exception("no config"));
                }
            }

        } else {
            if (onlineDataGetError != null) {
                onlineDataGetError.onlineDataGetError(new Exception("No DATA"));
            }
        }
    }


    /**
     * Expects {"data":{"posts":[{"file_name":...}]}}. isAllServers true fills allServerFiles and false
     * fills splashFiles. The target list is cleared only after "posts" is found, so malformed JSON
     * leaves the previous list intact, while an element lacking file_name stops the loop with a
     * partial list.
     */
    private static void parseData(String jsonResponse, Context context, boolean isAllServers) {
        // A null reply leaves both lists unchanged and reports "Null DATA".
        if (jsonResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                // getJSONObject and getJSONArray throw JSONException when a key is missing or has
                // the wrong type, and that is reported through onlineDataGetError.
                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("posts");
                if (isAllServers) {
                    allServerFiles.clear();
                } else {
                    splashFiles.clear();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // getString throws when "file_name" is absent, which ends the loop early.
                    String s = obj.getString("file_name");
                    if (isAllServers)
                        allServerFiles.add(s);
                    else
                        splashFiles.add(s);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (onlineDataGetError != null) {
                    onlineDataGetError.onlineDataGetError(e);
                }
            }
        } else {
            if (onlineDataGetError != null) {
                onlineDataGetError.onlineDataGetError(new Exception("Null DATA"));
            }
        }
    }

    public interface OnCredentialDataUpdate {
        void onCredentialDataUpdate();
    }

    public interface OnCredentialError {
        void onCredentialError(Exception exception);
    }

    public interface OnlineDataGetError {
        void onlineDataGetError(Exception exception);
    }


    /**
     * Returns "" after reporting an error when there is no network or the list is null or empty.
     * Otherwise it downloads a random entry and returns the text after its last '/'. For
     * "a/b/c.txt" that is "c.txt"; a string with no '/' gives lastIndexOf -1, start 0, so the
     * whole string is returned.
     */
    public static String chooseRandomFile(List<String> allFiles, Context context) {
        if(!checkNetwork(context)){
            if (onlineDataGetError != null) {
                onlineDataGetError.onlineDataGetError(new Exception("no network"));
            }
            return "";
        }
        if (allFiles == null || allFiles.isEmpty()) {
            if (onlineDataGetError != null) {
                onlineDataGetError.onlineDataGetError(new Exception("null list"));
            }
            return "";
        }
        int rand = new Random().nextInt(allFiles.size());
        String downloadUrl = allFiles.get(rand);
        // Blocks until the file is written or the download fails.
        downloadFile(downloadUrl, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1), context);
        return downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
    }


    /**
     * Synchronous download into Utils.getParentFolder(context) under fileName, replacing any
     * existing file. Errors are reported through onlineDataGetError and not thrown.
     */
    private static void downloadFile(String fileUrl, String fileName, Context context) {
        int count;
        try {
            URL url = new URL(fileUrl);
            URLConnection connection = url.openConnection();
            connection.connect();

            // Reads through an 8192-byte buffered stream and writes in 1024-byte chunks until read
            // returns -1.
            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            File folder = Utils.getParentFolder(context);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File outputFile = new File(folder, fileName);
            if (outputFile.exists()) {
                outputFile.delete();
            }
            OutputStream output = new FileOutputStream(outputFile);

            byte[] data = new byte[1024];
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
            if (onlineDataGetError != null) {
                onlineDataGetError.onlineDataGetError(e);
            }
        }
    }


    public static String getDataFromServer(String folder) {
        // Builds a new client for each call, and execute() blocks until the reply arrives.
        OkHttpClient client = new OkHttpClient();
        // Posts two form fields: "package" holds the folder id, and "token" holds a fixed value.
        RequestBody formBody = new FormBody.Builder()
                .add("package", folder)
                .add("token", "str")
                .build();
        // The endpoint comes from the "data.url" system property, with a built-in fallback.
        Request request = new Request.Builder()
                .url(System.getProperty("data.url", "https://api.example/data.php"))
                .post(formBody)
                .build();
        // try-with-resources closes the response, and its body, on every path.
        try (Response response = client.newCall(request).execute()) {
            // A non-2xx reply is reported here and thrown; the catch below reports it again, so
            // the listener gets two calls and the method returns null.
            if (!response.isSuccessful()) {
                if (onlineDataGetError != null) {
                    onlineDataGetError.onlineDataGetError(new IOException("Unexpected code " + response));
                }
                throw new IOException("Unexpected code " + response);
            }
            // Reads the whole body as a string; callers treat null as failure.
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            if (onlineDataGetError != null) {
                onlineDataGetError.onlineDataGetError(e);
            }
            return null;
        }
    }

    /**
     * Does nothing until getAllServers(FirebaseFirestore, Context) has filled allFolders. allServerMap is
     * cleared first so the completion check in getDataOnline starts from empty lists.
     */
    public static void getAllServersFile(Context context) {
        if (allFolders.isEmpty()) return;
        FirebaseStorage storage = getStorage();
        allServerMap.clear();

        // Starts one all-servers download per folder; the downloads run at the same time and share
        // allFileSizeMap and allServerMap.
        for (ServerFolderModel item : allFolders) {
            getDataOnline(context, storage, item.getFolderName(), item.getFlag(), true);
        }
    }

    /**
     * synchronized so that concurrent first calls create only one FirebaseStorage.
     */
    private static synchronized FirebaseStorage getStorage() {
        if (firebaseStorage == null) {
            firebaseStorage = FirebaseStorage.getInstance();
        }
        return firebaseStorage;
    }
}
