// Helper of the Google Mobile Ads stand-ins (app-open, interstitial, rewarded): not vendor code.
// Their common base: keeps the callbacks the app sets. Loads succeed with a placeholder; show()
// puts a full-screen dialog with the placeholder (a solid coloured block with the word "Ad") over
// the activity and runs the SDK's callbacks as a watched ad does: onAdShowedFullScreenContent and
// a zero-value paid event; after WATCH_MS the ad counts as watched (a rewarded ad reports its
// reward then) and closes by itself, which runs onAdDismissedFullScreenContent. Back closes it
// early (no reward).
package standin.ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import java.util.function.Supplier;

public abstract class FullScreen {
    public static final long WATCH_MS = 3000L;

    private final int color;
    private boolean shown;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    protected FullScreen(int color) {
        this.color = color;
    }

    /** Posts the load result: a placeholder ad, or a failure for a missing ad unit id. */
    protected static <T> void load(String adUnitId, AdLoadCallback<T> callback, Supplier<T> ad) {
        Placeholder.post(() -> {
            if (callback == null) {
                return;
            }
            if (Placeholder.isBlank(adUnitId)) {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit ID.", Placeholder.DOMAIN));
            } else {
                callback.onAdLoaded(ad.get());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /** onWatched runs when the ad has been watched to its end (null: nothing to grant). */
    protected void present(Activity activity, Runnable onWatched) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        OnPaidEventListener paid = onPaidEventListener;
        Placeholder.onMain(() -> {
            if (shown) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(
                            new AdError(1, "The ad has already been shown.", Placeholder.DOMAIN));
                }
                return;
            }
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(
                            new AdError(3, "The app is not in the foreground.", Placeholder.DOMAIN));
                }
                return;
            }
            shown = true;
            Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            View view = Placeholder.view(activity, color, 48f);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            Runnable watched = () -> {
                if (dialog.isShowing()) {
                    if (onWatched != null) {
                        onWatched.run();
                    }
                    dialog.dismiss();
                }
            };
            dialog.setOnDismissListener(d -> {
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            });
            dialog.show();
            // Only onAdShowedFullScreenContent is run; the Google Mobile Ads SDK also reports
            // onAdImpression, which this never calls.
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            if (paid != null) {
                paid.onPaidEvent(Placeholder.zeroValue());
            }
            Placeholder.postDelayed(watched, WATCH_MS);
        });
    }
}
