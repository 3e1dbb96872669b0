// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (an AdMob banner view). The app
// only holds one by this type and makes none; the one constructor is what Java asks of a subclass.
package com.google.android.gms.ads;

import android.content.Context;

public abstract class AdView extends BaseAdView {
    /**
     * The real AdView is concrete, with a public AdView(Context); here none can be made.
     */
    private AdView(Context context) {
        super(context);
    }
}
