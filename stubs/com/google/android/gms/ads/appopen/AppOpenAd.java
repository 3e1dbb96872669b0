// Stand-in for Google Mobile Ads' com.google.android.gms.ads.appopen.AppOpenAd: a load succeeds
// with a placeholder app-open ad; show() runs the SDK's callbacks (see standin.ads.FullScreen).
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import standin.ads.FullScreen;
import standin.ads.Placeholder;

public final class AppOpenAd {
    private final String adUnitId;
    private final FullScreen screen = new FullScreen(Placeholder.APP_OPEN);
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    private AppOpenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        FullScreen.load(adUnitId, callback, () -> new AppOpenAd(adUnitId));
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

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
