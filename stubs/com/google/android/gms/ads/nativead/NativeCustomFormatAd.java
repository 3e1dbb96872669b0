// Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.NativeCustomFormatAd: a
// placeholder custom-format ad ("Headline" = "Ad", "Caption" = "Placeholder ad", "MainImage" = a
// solid colour), without video. (The app's ad engine loads no custom-format ads; the ad view only
// renders them.)
package com.google.android.gms.ads.nativead;

import android.view.View;
import com.google.android.gms.ads.VideoController;
import standin.ads.Placeholder;

public class NativeCustomFormatAd {
    private final VideoController videoController = new VideoController();

    public CharSequence getText(String assetName) {
        if ("Headline".equals(assetName)) {
            return "Ad";
        }
        if ("Caption".equals(assetName)) {
            return "Placeholder ad";
        }
        return null;
    }

    public NativeAd.Image getImage(String assetName) {
        return "MainImage".equals(assetName) ? Placeholder.image(Placeholder.NATIVE) : null;
    }

    /**
     * Empty here; the SDK records a click on the named asset.
     */
    public void performClick(String assetName) {
    }

    public VideoController getVideoController() {
        return videoController;
    }

    /** No video: there is no media view. */
    public View getVideoMediaView() {
        return null;
    }

    public void destroy() {
    }
}
