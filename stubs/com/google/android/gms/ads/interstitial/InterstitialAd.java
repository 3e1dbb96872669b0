// Stand-in for Google Mobile Ads' com.google.android.gms.ads.interstitial.InterstitialAd: a load
// succeeds with a placeholder interstitial; show() runs the SDK's callbacks (see
// standin.ads.FullScreen).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import standin.ads.FullScreen;
import standin.ads.Placeholder;

public final class InterstitialAd extends FullScreen {
    private InterstitialAd() {
        super(Placeholder.INTERSTITIAL);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Context and request are ignored; the SDK uses them to load an ad.
        FullScreen.load(adUnitId, callback, InterstitialAd::new);
    }

    public void show(Activity activity) {
        present(activity, null);
    }
}
