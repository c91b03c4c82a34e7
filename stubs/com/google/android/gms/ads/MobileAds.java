/*
 * Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK, artifact
 * com.google.android.gms:play-services-ads, not served from Maven Central). No ad is ever loaded
 * here: every load reports a "no fill" failure through the callback it was given, so the app's
 * no-ad paths run.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {}
}
