// Stand-in for the Google Mobile Ads SDK (not served by any registry): the video controller of a
// native ad; no video ever plays, so no callback is made.
package com.google.android.gms.ads;

public class VideoController {

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
