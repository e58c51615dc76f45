/*
 * Builds the store links from the package id.
 */
package com.briribex.musicbeatmaker.Splashes.Constants;

/**
 * This app's id and its store links: the app's own page and the store's list of more apps.
 */
public class CNX_Static_Class {

    public static String appId = "com.briribex.musicbeatmaker";
    /**
     * Appending the id gives this package's store page; acclink searches the store's apps for the
     * same id.
     */
    public static String applink = "https://play.google.com/store/apps/details?id=" + appId;
    public static String acclink = "https://play.google.com/store/search?q=" + appId + "&c=apps";
}
