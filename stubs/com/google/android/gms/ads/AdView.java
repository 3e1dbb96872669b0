// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (an AdMob banner view).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }

    @Override
    protected AdSize placeholderSize() {
        return null;
    }
}
