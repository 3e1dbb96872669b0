// Stand-in for Google Mobile Ads' com.google.android.gms.ads.rewarded.RewardedAd: a load succeeds
// with a placeholder rewarded ad; show() runs the SDK's callbacks (see standin.ads.FullScreen) and,
// once the ad has been watched to its end, reports the reward (1 "reward") before the ad closes.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import standin.ads.FullScreen;
import standin.ads.Placeholder;

public final class RewardedAd {
    private static final RewardItem REWARD = new RewardItem() {
        @Override
        public int getAmount() {
            return 1;
        }

        @Override
        public String getType() {
            return "reward";
        }
    };

    private final String adUnitId;
    private final FullScreen screen = new FullScreen(Placeholder.REWARDED);
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        FullScreen.load(adUnitId, callback, () -> new RewardedAd(adUnitId));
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

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        screen.show(activity, fullScreenContentCallback, onPaidEventListener, () -> {
            if (listener != null) {
                listener.onUserEarnedReward(REWARD);
            }
        });
    }
}
