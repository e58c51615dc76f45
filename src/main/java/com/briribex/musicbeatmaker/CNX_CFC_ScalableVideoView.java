/*
 * A VideoView subclass with no behaviour of its own.
 */
package com.briribex.musicbeatmaker;

import android.content.Context;
import android.widget.VideoView;

/**
 * VideoView kept as the type of CNX_Start_Activity's video field.
 */
public class CNX_CFC_ScalableVideoView extends VideoView {

    /**
     * Only this constructor exists, so the view can be made in code but not inflated from a layout
     * file.
     */
    public CNX_CFC_ScalableVideoView(Context context) {
        super(context);
    }
}
