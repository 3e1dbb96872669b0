// Helper of the Google Mobile Ads stand-ins (stubs/com/google/android/gms/ads, nativetemplates):
// not vendor code. Builds the placeholder ad view (a solid coloured block with the word "Ad"),
// runs work on the main thread and makes the zero-value AdValue a placeholder impression reports.
package standin.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.nativead.NativeAd;

public final class Placeholder {
    // One colour per kind of ad, so screenshots tell them apart.
    public static final int BANNER = Color.rgb(0x2E, 0x7D, 0x32);
    public static final int NATIVE = Color.rgb(0x15, 0x65, 0xC0);
    public static final int APP_OPEN = Color.rgb(0x6A, 0x1B, 0x9A);
    public static final int INTERSTITIAL = Color.rgb(0xE6, 0x51, 0x00);
    public static final int REWARDED = Color.rgb(0xC6, 0x28, 0x28);

    public static final String DOMAIN = "com.google.android.gms.ads";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Placeholder() {
    }

    public static TextView view(Context context, int color, float textSizeSp) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setTextSize(textSizeSp);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        return view;
    }

    public static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A placeholder earns nothing: precision 0 (unknown), zero micros. */
    public static AdValue zeroValue() {
        return new AdValue(0, "USD", 0L);
    }

    /** A native ad image: one solid colour. */
    public static NativeAd.Image image(int color) {
        return new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(color);
            }
        };
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long delayMs) {
        MAIN.postDelayed(r, delayMs);
    }

    public static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
