// Stand-in for Google Mobile Ads' com.google.android.gms.ads.rewarded.RewardedAd: a load succeeds
// with a placeholder rewarded ad; show() runs the SDK's callbacks (see standin.ads.FullScreen) and,
// once the ad has been watched to its end, reports the reward before the ad closes.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import standin.ads.FullScreen;
import standin.ads.Placeholder;

public final class RewardedAd extends FullScreen {
    private static final RewardItem REWARD = new RewardItem() {
    };

    private RewardedAd() {
        super(Placeholder.REWARDED);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        // Context and request are ignored; the SDK uses them to load an ad.
        FullScreen.load(adUnitId, callback, RewardedAd::new);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(activity, () -> {
            if (listener != null) {
                listener.onUserEarnedReward(REWARD);
            }
        });
    }
}
