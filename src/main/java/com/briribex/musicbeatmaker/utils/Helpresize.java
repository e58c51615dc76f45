/*
 * Forwards sizing to CNX_Help and fills the size that CNX_Help stores.
 */
package com.briribex.musicbeatmaker.utils;

import android.content.Context;
import android.view.View;

import com.briribex.musicbeatmaker.CNX_Help;

/**
 * Same 1080 x 1920 sizing as CNX_Help, which keeps the screen size for both.
 */
public class Helpresize {

    public static void getheightandwidth(Context context) {
        // Unlike CNX_Help's lazy measuring, this overwrites any stored size, so calling it picks
        // up a changed display.
        CNX_Help.width = context.getResources().getDisplayMetrics().widthPixels;
        CNX_Help.height = context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void setSize(View view, int w, int h, boolean sameRatio) {
        CNX_Help.setSize(view, w, h, sameRatio);
    }
}
