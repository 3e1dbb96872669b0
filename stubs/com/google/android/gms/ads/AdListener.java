// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (banner and native
// callbacks; every method is a no-op to override).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
