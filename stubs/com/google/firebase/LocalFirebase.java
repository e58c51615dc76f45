// Stand-in for the Firebase backend (not served by any registry): the local data folder that the
// Firestore, Realtime Database and Storage stand-ins read. The folder is the system property
// "firebase.dir", else "firebase" under the app's files folder:
//   firestore/<collection>/<documentId>.json   one JSON object: the document's fields
//   storage/<path>/<file>                      Storage files
//   database.json                              the Realtime Database JSON tree
// A missing folder or file fails the request, as an unreachable backend would.
package com.google.firebase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class LocalFirebase {

    private LocalFirebase() {
    }

    /** A file or folder under the data folder. */
    public static File file(String path) throws Exception {
        String dir = System.getProperty("firebase.dir");
        if (dir != null) {
            return new File(dir, path);
        }
        // Firebase finds its app without being handed a context; so does this.
        Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        return new File(new File(app.getFilesDir(), "firebase"), path);
    }

    /** Runs the work on the main thread after the caller has returned; the task holds its outcome. */
    public static <T> Task<T> call(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        // The file reading runs on the main thread, unlike Firebase, which does its network and
        // disk work on background threads and only delivers listener callbacks on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    public static String read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** A parsed JSON value as Java values: objects become maps, arrays lists, null null. */
    public static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
