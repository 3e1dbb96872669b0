// Stand-in for AppsFlyer's com.appsflyer.AppsFlyerLib: keeps the settings it is given and reports
// nothing. The app waits for a customer user id it never sets, so no conversion data would arrive
// from the real SDK either; the listener is never called.
package com.appsflyer;

import android.content.Context;

public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private boolean waitForCustomerUserId;
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean started;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void waitForCustomerUserId(boolean wait) {
        this.waitForCustomerUserId = wait;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        started = true;
    }
}
