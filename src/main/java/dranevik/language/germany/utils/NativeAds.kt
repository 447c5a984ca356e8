/*
 * Every load first reads the "is_purchase" flag from default shared preferences and does nothing
 * when it is true. The two banner sizes share loadBanner, which adds the Audience Network view to
 * the container at once. If that view reports an error, it is removed and a Google banner is put
 * into the same container. The native ad adds its rendered view only after it loads, and falls
 * back to a Google banner the same way on error. fbId and ggId are string resource ids; each ad
 * unit id is read from them with getString.
 */
package dranevik.language.germany.utils

import android.content.Context
import android.preference.PreferenceManager
import android.view.ViewGroup
import com.facebook.ads.AbstractAdListener
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdView
import com.google.android.gms.ads.AdRequest

/**
 * Loads the ads of the lists, tests and result screen: an Audience Network ad first and, when that
 * fails, a Google banner in its place. Nothing loads once the remove-ads item is owned.
 */
object NativeAds {

    /**
     * A missing key counts as false, so ads show until true is stored under "is_purchase".
     */
    fun shouldHideAds(context: Context) =
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_purchase", false)

    fun loadFbSmallBannerAd(context: Context, container: ViewGroup, fbId: Int, ggId: Int) {
        loadBanner(context, container, fbId, ggId, AdSize.BANNER_HEIGHT_50)
    }

    fun loadFbBannerAdWithListener(context: Context, container: ViewGroup, fbId: Int, ggId: Int) {
        loadBanner(context, container, fbId, ggId, AdSize.BANNER_HEIGHT_90)
    }

    fun loadFbNativeAd(context: Context, container: ViewGroup, fbId: Int, ggId: Int) {
        if (shouldHideAds(context)) return
        val nativeAd = NativeAd(context, context.getString(fbId))
        nativeAd.setAdListener(object : NativeAdListener {
            override fun onAdLoaded(ad: Ad) {
                // Nothing is added before the load succeeds, so a failed native ad leaves only the
                // Google banner in the container.
                container.addView(NativeAdView.render(context, nativeAd, NativeAdView.Type.HEIGHT_300))
            }

            override fun onError(ad: Ad, adError: AdError) {
                loadGoogleBanner(context, container, ggId)
            }

            override fun onMediaDownloaded(ad: Ad) {}

            override fun onAdClicked(ad: Ad) {}

            override fun onLoggingImpression(ad: Ad) {}
        })
        nativeAd.loadAd()
    }

    private fun loadBanner(context: Context, container: ViewGroup, fbId: Int, ggId: Int, size: AdSize) {
        if (shouldHideAds(context)) return
        val adView = AdView(context, context.getString(fbId), size)
        adView.setAdListener(object : AbstractAdListener() {
            override fun onError(ad: Ad, adError: AdError) {
                // Removing the failed view first leaves the Google banner as the only child this
                // load adds; MainTest checks that the container ends with one child.
                container.removeView(adView)
                loadGoogleBanner(context, container, ggId)
            }
        })
        container.addView(adView)
        adView.loadAd()
    }

    private fun loadGoogleBanner(context: Context, container: ViewGroup, ggId: Int) {
        val adView = com.google.android.gms.ads.AdView(context)
        adView.adSize = com.google.android.gms.ads.AdSize.BANNER
        adView.adUnitId = context.getString(ggId)
        container.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }
}
