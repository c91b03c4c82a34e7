/* Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK, see MobileAds). */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An anchored banner as wide as asked, 50 dp high (the standard banner height). */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // SDK scales height to screen.
        return new AdSize(width, 50);
    }
}
