/*
 * A one-method callback through which one component hands another only a folder name string.
 */
package com.ralmerio.potato_lib.Utils;

/**
 * Told the folder name whose item was updated or clicked.
 */
public interface ItemUpdatedListener {
    void itemUpdated(String folderName);
}
