// Stand-in for the Google Mobile Ads SDK (not served by any registry): video options of a native
// ad; no video ever plays, so they are not kept.
package com.google.android.gms.ads;

public class VideoOptions {

    private VideoOptions() {
    }

    public static class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
