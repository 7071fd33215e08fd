// Stand-in for Google Mobile Ads (play-services-ads, not served here; an ad service is not rebuilt).
package com.google.android.gms.ads.rewarded;

/**
 * No amount or type, unlike the real RewardItem.
 */
public class RewardItem {
}
