// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdLoader (native ad loading): a load
// succeeds on the main looper with a placeholder native ad, then calls onAdLoaded on the listener;
// a blank ad unit id fails the load (code 1).
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.nativead.NativeAd;
import standin.ads.Placeholder;

public final class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(Builder b) {
        adUnitId = b.adUnitId;
        nativeListener = b.nativeListener;
        adListener = b.adListener;
    }

    public void loadAd(AdRequest request) {
        // The request and context are ignored, and any non-blank ad unit id succeeds, while the
        // real SDK fetches over the network and can fail, for example with no fill.
        Placeholder.post(() -> {
            if (Placeholder.isBlank(adUnitId) || nativeListener == null) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid ad request.", Placeholder.DOMAIN));
                }
                return;
            }
            nativeListener.onNativeAdLoaded(new NativeAd());
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public static final class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
