/*
 * An immutable value pairing a flag URL with a folder name. equals and hashCode both use the two
 * fields, so it works as a map key or set member.
 */
package com.ralmerio.potato_lib.Models;

import java.util.Objects;

/**
 * One server folder: its flag image URL and its folder name. Equal when both fields are equal.
 */
public class ServerFolderModel {

    private final String flag;
    private final String folderName;

    public ServerFolderModel(String flag, String folderName) {
        this.flag = flag;
        this.folderName = folderName;
    }

    public String getFlag() {
        return flag;
    }

    public String getFolderName() {
        return folderName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServerFolderModel)) return false;
        ServerFolderModel that = (ServerFolderModel) o;
        // Objects.equals lets either field be null; two nulls count as equal.
        return Objects.equals(flag, that.flag) && Objects.equals(folderName, that.folderName);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal folders hash alike.
        return Objects.hash(flag, folderName);
    }
}
