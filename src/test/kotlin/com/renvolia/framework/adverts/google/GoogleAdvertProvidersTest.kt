/*
 * Checks that the AdMob and Ad Manager providers tell registered listeners they are ready once the
 * app has started, then build banners and interstitials from an AdvertConfig. The listeners go in
 * before the activity is built so that readiness reported during start-up reaches them. The main
 * looper is idled before each group of checks so that posted work has run. Both listeners are
 * removed at the end so that the providers' listener lists do not keep them.
 */
package com.renvolia.framework.adverts.google

import admanagerview.AdManagerBanner
import admobview.AdMobBanner
import advert.AdvertConfig
import advert.AdvertProviderListener
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.renvolia.framework.adverts.google.admanager.AdManagerProvider
import com.renvolia.framework.adverts.google.admanager.AdManagerProvider.AdManagerAdSize
import com.renvolia.framework.adverts.google.admanager.AdManagerProvider.AdManagerAdvertType
import com.renvolia.framework.adverts.google.admob.AdMobProvider
import com.renvolia.framework.adverts.google.admob.AdMobProvider.AdMobAdSize
import com.renvolia.framework.adverts.google.admob.AdMobProvider.AdMobAdvertType
import com.renvolia.templateapp.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GoogleAdvertProvidersTest {
    @Test
    fun providersReportReadyAndGiveBannersOfTheirSizesAndInterstitials() {
        val ready = mutableListOf<String>()
        // Each listener adds its provider's name when it is called, so the list records both which
        // providers reported and in what order.
        val admob = AdvertProviderListener { ready += "AdMob" }
        val admanager = AdvertProviderListener { ready += "Ad Manager" }
        AdMobProvider.addAdvertProviderListener(admob)
        AdManagerProvider.addAdvertProviderListener(admanager)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Assigning the property, even to its own value, runs its setter.
        AdManagerProvider.config = AdManagerProvider.config
        shadowOf(Looper.getMainLooper()).idle()
        // The list equality also requires AdMob to report before Ad Manager, and each provider to
        // report exactly once.
        assertEquals(listOf("AdMob", "Ad Manager"), ready)

        // Only the two requests given this map carry an ad unit id; the request at 45 has none.
        val unit = mapOf(AdMobProvider.KEY_AD_UNIT_ID to "unit")
        // Each banner lists a larger size first. The check at 49 expects that first size to be
        // shown: 320x100 here and 300x250 for Ad Manager.
        val banner = AdMobProvider.getAdvertViewFor(activity,
            AdvertConfig(AdMobAdvertType.BANNER, listOf(AdMobAdSize.LARGE_BANNER, AdMobAdSize.BANNER), unit)) as AdMobBanner
        val managed = AdManagerProvider.getAdvertViewFor(activity,
            AdvertConfig(AdManagerAdvertType.BANNER, listOf(AdManagerAdSize.MEDIUM_RECTANGLE, AdManagerAdSize.BANNER), unit)) as AdManagerBanner
        // With no params there is no ad unit id, and the check at 51 expects this view to be GONE.
        // The non-null assertion is needed because the call's result is nullable.
        val noUnit = AdMobProvider.getAdvertViewFor(activity, AdvertConfig(AdMobAdvertType.BANNER, listOf(AdMobAdSize.BANNER)))!!
        // The interstitial calls' return values are not used; each is counted at 52 as a dialog
        // that is showing.
        AdMobProvider.getAdvertViewFor(activity, AdvertConfig(AdMobAdvertType.INTERSTITIAL, params = unit))
        AdManagerProvider.getAdvertViewFor(activity, AdvertConfig(AdManagerAdvertType.INTERSTITIAL, params = unit))
        shadowOf(Looper.getMainLooper()).idle()
        // The rendered size is read from the text of the TextView that is the ad view's first
        // child.
        assertEquals(listOf("Ad 320x100", "Ad 300x250"),
            listOf(banner.adView, managed.adView).map { (it.getChildAt(0) as TextView).text.toString() })
        assertEquals(View.GONE, noUnit.visibility)
        // Only dialogs that are still showing are counted, so both interstitials must be open at
        // once.
        assertEquals(2, ShadowDialog.getShownDialogs().count { it.isShowing })

        AdMobProvider.removeAdvertProviderListener(admob)
        AdManagerProvider.removeAdvertProviderListener(admanager)
    }
}
