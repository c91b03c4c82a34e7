package adconfig

import android.graphics.drawable.Drawable

/**
 * Ad unit ids for each ad format (an empty id falls back to the test unit), and the colours and
 * backgrounds given for ad views.
 */
class AdConfig(
    val bannerAdUnitId: String,
    val nativeAdUnitId: String,
    val interstitialAdUnitId: String,
    val appOpen: String,
    textColor: Int,
    backgroundColor: Int,
    buttonBackground: Drawable?,
    background: Drawable?
)
