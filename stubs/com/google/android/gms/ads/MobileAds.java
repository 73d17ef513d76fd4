// Stand-in for the ads SDK's start-up entry point (the SDK is not served here). It only lets
// MobileAdsInitializer_02 run: initialize answers at once and loads no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public interface OnInitializationCompleteListener {
        /**
         * Unlike the real SDK's listener, this one is given no InitializationStatus.
         */
        void onInitializationComplete();
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            listener.onInitializationComplete();
        }
    }
}
