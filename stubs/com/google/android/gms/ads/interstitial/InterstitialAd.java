// Stand-in for Google Mobile Ads' com.google.android.gms.ads.interstitial.InterstitialAd: a load
// succeeds with a placeholder interstitial; show() runs the SDK's callbacks (see
// standin.ads.FullScreen).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import standin.ads.FullScreen;
import standin.ads.Placeholder;

public final class InterstitialAd {
    private final String adUnitId;
    private final FullScreen screen = new FullScreen(Placeholder.INTERSTITIAL);
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        FullScreen.load(adUnitId, callback, () -> new InterstitialAd(adUnitId));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public void show(Activity activity) {
        screen.show(activity, fullScreenContentCallback, onPaidEventListener, null);
    }
}
