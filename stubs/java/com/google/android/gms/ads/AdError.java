// Stand-in for Google Mobile Ads (play-services-ads, not served here; an ad service is not rebuilt).
package com.google.android.gms.ads;

/**
 * No code, message or domain here; the real AdError carries all three.
 */
public class AdError {
}
