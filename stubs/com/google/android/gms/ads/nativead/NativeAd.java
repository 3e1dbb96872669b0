// Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.NativeAd: a placeholder
// native ad whose headline is "Ad". Its paid event (zero value) fires on its first impression,
// which the template view records when it shows the ad.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import com.google.android.gms.ads.OnPaidEventListener;
import standin.ads.Placeholder;

public class NativeAd {
    private OnPaidEventListener onPaidEventListener;
    private boolean impressionRecorded;
    private boolean destroyed;

    /**
     * Public and concrete here; the SDK's NativeAd is abstract and comes from its ad loader.
     */
    public NativeAd() {
    }

    public String getHeadline() {
        return "Ad";
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public boolean recordImpression(Bundle bundle) {
        if (destroyed || impressionRecorded) {
            return false;
        }
        impressionRecorded = true;
        OnPaidEventListener paid = onPaidEventListener;
        if (paid != null) {
            paid.onPaidEvent(Placeholder.zeroValue());
        }
        return true;
    }

    public void destroy() {
        destroyed = true;
        onPaidEventListener = null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
