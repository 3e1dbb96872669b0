// Stand-in for Google Mobile Ads' com.google.android.gms.ads.appopen.AppOpenAd: a load succeeds
// with a placeholder app-open ad; show() runs the SDK's callbacks (see standin.ads.FullScreen).
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import standin.ads.FullScreen;
import standin.ads.Placeholder;

public final class AppOpenAd extends FullScreen {
    private AppOpenAd() {
        super(Placeholder.APP_OPEN);
    }

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        // Context and request are ignored; the SDK uses them to load an ad.
        FullScreen.load(adUnitId, callback, AppOpenAd::new);
    }

    public void show(Activity activity) {
        present(activity, null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
