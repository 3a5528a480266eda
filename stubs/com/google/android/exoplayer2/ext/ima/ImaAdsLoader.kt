// Stand-in for ExoPlayer's extension-ima ImaAdsLoader (not served; the IMA ad server is a host
// that isn't here). With no ad server to ask, it tells the player the ad tag holds no ads, so
// the content plays.
package com.google.android.exoplayer2.ext.ima

import android.content.Context
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ads.AdPlaybackState
import com.google.android.exoplayer2.source.ads.AdsLoader
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.ui.AdViewProvider
import com.google.android.exoplayer2.upstream.DataSpec
import java.io.IOException

class ImaAdsLoader private constructor(val adEventListener: AdEvent.AdEventListener?) : AdsLoader {
    private var player: Player? = null

    class Builder(private val context: Context) {
        private var listener: AdEvent.AdEventListener? = null
        fun setAdEventListener(listener: AdEvent.AdEventListener) = apply { this.listener = listener }
        fun build() = ImaAdsLoader(listener)
    }

    override fun setPlayer(player: Player?) { this.player = player }
    override fun release() { player = null }
    override fun setSupportedContentTypes(vararg contentTypes: Int) {}
    override fun start(adsMediaSource: AdsMediaSource, adTagDataSpec: DataSpec, adsId: Any, adViewProvider: AdViewProvider, eventListener: AdsLoader.EventListener) {
        eventListener.onAdPlaybackState(AdPlaybackState(adsId))
    }
    override fun stop(adsMediaSource: AdsMediaSource, eventListener: AdsLoader.EventListener) {}
    override fun handlePrepareComplete(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int) {}
    override fun handlePrepareError(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int, exception: IOException) {}
}
