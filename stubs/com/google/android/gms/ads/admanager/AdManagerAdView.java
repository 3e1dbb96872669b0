// Stand-in for Google Mobile Ads' com.google.android.gms.ads.admanager.AdManagerAdView (an Ad
// Manager banner view).
package com.google.android.gms.ads.admanager;

import android.content.Context;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public final class AdManagerAdView extends BaseAdView {
    private AdSize[] adSizes = new AdSize[0];

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes == null ? new AdSize[0] : adSizes.clone();
    }

    @Override
    protected AdSize placeholderSize() {
        return adSizes.length > 0 ? adSizes[0] : null;
    }
}
