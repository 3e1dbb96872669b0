// Stand-in for Google Mobile Ads' com.google.android.gms.ads.FullScreenContentCallback (app-open,
// interstitial and rewarded ad show callbacks; every method is a no-op to override).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
