// Stand-in for Google Mobile Ads' com.google.android.gms.ads.VideoController: placeholder ads
// carry no video.
package com.google.android.gms.ads;

public final class VideoController {
    private VideoLifecycleCallbacks callbacks;

    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        // The callbacks are kept but never called, unlike the SDK's onVideoEnd.
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
