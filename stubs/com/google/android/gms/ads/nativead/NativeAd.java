/* Stand-in for com.google.android.gms.ads.nativead.NativeAd (Google Mobile Ads SDK, see MobileAds). */
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
