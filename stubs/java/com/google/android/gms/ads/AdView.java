// Stand-in for Google Mobile Ads (play-services-ads, not served here; an ad service is not rebuilt).
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** The banner: a placeholder that shows the word "Ad". */
public class AdView extends TextView {
    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Fetches nothing; the real AdView requests and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
