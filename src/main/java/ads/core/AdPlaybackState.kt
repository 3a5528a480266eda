package ads.core

import ads.vast.InlineAd
import app.util.AdPlayer
import adbreak.BreakPosition

/**
 * Held in AdSdkCore.integratorContext; gives the current ad type, break position and content
 * player.
 */
interface AdPlaybackState {

    /** See [InlineAd.AdType] for current types. */
    var adType: InlineAd.AdType

    /** See [BreakPosition] for options. */
    var breakPosition: BreakPosition

    var contentPlayer: AdPlayer
}
