// Stand-in for Cloud Storage for Firebase (not served by any registry): a path under storage/ in
// the local data folder; listing and downloading work on the files there.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.firebase.LocalFirebase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(path.isEmpty() ? childPath : path + "/" + childPath);
    }

    /** The last part of the path. */
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The folder's files (items) and sub-folders (prefixes), by name; a missing folder fails. */
    public Task<ListResult> listAll() {
        return LocalFirebase.call(() -> {
            File folder = LocalFirebase.file("storage/" + path);
            File[] files = folder.listFiles();
            // A missing folder fails here; Cloud Storage has no real folders and gives an empty
            // result for an unused prefix.
            if (files == null) {
                throw new FileNotFoundException("No Storage folder " + folder);
            }
            Arrays.sort(files);
            List<StorageReference> items = new ArrayList<>();
            List<StorageReference> prefixes = new ArrayList<>();
            for (File file : files) {
                (file.isDirectory() ? prefixes : items).add(child(file.getName()));
            }
            return new ListResult(items, prefixes);
        });
    }

    /** Copies the file to destination; the task's result is the destination. */
    public Task<File> getFile(File destination) {
        return LocalFirebase.call(() -> {
            try (InputStream in = new FileInputStream(LocalFirebase.file("storage/" + path));
                 OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // Cloud Storage's getFile gives a FileDownloadTask whose result is a snapshot, not the
            // destination file.
            return destination;
        });
    }
}
