// Stand-in for Google Mobile Ads (play-services-ads, not served here; an ad service is not rebuilt).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
