// Stand-in for Google's native templates com.google.android.ads.nativetemplates.TemplateView (a
// view that renders a NativeAd; inflatable from a layout): shows the placeholder native ad, a solid
// coloured block with its headline "Ad", on the style's background, and records its impression.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import com.google.android.gms.ads.nativead.NativeAd;
import standin.ads.Placeholder;

public class TemplateView extends FrameLayout {

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        if (styles != null && styles.getMainBackgroundColor() != null) {
            setBackground(styles.getMainBackgroundColor());
        }
    }

    public void setNativeAd(NativeAd nativeAd) {
        removeAllViews();
        if (nativeAd == null) {
            return;
        }
        android.widget.TextView view = Placeholder.view(getContext(), Placeholder.NATIVE, 28f);
        view.setText(nativeAd.getHeadline());
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, Placeholder.dp(getContext(), 250), Gravity.CENTER));
        // Records an impression on every set; the real TemplateView only binds the ad's assets and
        // leaves impressions to the SDK.
        nativeAd.recordImpression(null);
    }
}
