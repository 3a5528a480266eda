// Stand-in for ExoPlayer's IMA extension (com.google.android.exoplayer2.ext.ima.ImaAdsLoader), which is not
// served here: an ads loader whose ad service serves no ad, so the content plays without ad groups and no
// ad event is sent.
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
    var player: Player? = null
        private set

    class Builder(context: Context) {
        private var adEventListener: AdEvent.AdEventListener? = null
        fun setAdEventListener(listener: AdEvent.AdEventListener) = apply { adEventListener = listener }
        fun build() = ImaAdsLoader(adEventListener)
    }

    override fun setPlayer(player: Player?) {
        this.player = player
    }

    override fun release() {
        player = null
    }

    override fun setSupportedContentTypes(vararg contentTypes: Int) {}

    override fun start(
        adsMediaSource: AdsMediaSource, adTagDataSpec: DataSpec, adsId: Any,
        adViewProvider: AdViewProvider, eventListener: AdsLoader.EventListener
    ) {
        // This reports a state with no ad groups at once and never reads the ad tag, whereas the
        // real loader first asks the IMA SDK for the tag's ads.
        eventListener.onAdPlaybackState(AdPlaybackState(adsId))
    }

    override fun stop(adsMediaSource: AdsMediaSource, eventListener: AdsLoader.EventListener) {}

    override fun handlePrepareComplete(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int) {}

    override fun handlePrepareError(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int, exception: IOException) {}
}
