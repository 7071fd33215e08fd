/*
 * Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves; an ad
 * service is not rebuilt. Loads answer with a blank ad, shown ads close at once, and the banner
 * is a placeholder that shows the word "Ad".
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back at once, before initialize returns; the real SDK answers later.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
