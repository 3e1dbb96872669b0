// Stand-in for Google Mobile Ads' com.google.android.gms.ads.BaseAdView (the banner view base):
// a load succeeds with a placeholder (a solid coloured block with the word "Ad") and runs the
// SDK's callbacks: onAdLoaded and a zero-value paid event.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import standin.ads.Placeholder;

public abstract class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    /** The size the placeholder takes. */
    protected abstract AdSize placeholderSize();

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public void loadAd(AdRequest request) {
        Placeholder.post(() -> {
            if (destroyed) {
                return;
            }
            AdListener listener = adListener;
            if (Placeholder.isBlank(adUnitId)) {
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(1, "The ad unit ID is not set.", Placeholder.DOMAIN));
                }
                return;
            }
            removeAllViews();
            AdSize size = placeholderSize();
            Context context = getContext();
            int width = size == null ? LayoutParams.MATCH_PARENT : Placeholder.dp(context, size.getWidth());
            int height = size == null ? Placeholder.dp(context, 50) : Placeholder.dp(context, size.getHeight());
            addView(Placeholder.view(context, Placeholder.BANNER, 24f),
                    new LayoutParams(width, height, Gravity.CENTER));
            if (listener != null) {
                listener.onAdLoaded();
            }
            OnPaidEventListener paid = onPaidEventListener;
            if (paid != null) {
                // A zero-value event here; the real SDK reports the ad's estimated earnings.
                paid.onPaidEvent(Placeholder.zeroValue());
            }
        });
    }

    /**
     * Pause and resume do nothing here, unlike the real banner, which pauses and resumes its ad
     * and refresh.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
