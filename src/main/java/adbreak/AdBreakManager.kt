package adbreak

import ads.module.ModuleAd
import ads.module.ModuleEventBroadcaster
import app.adplayer.InternalAdPlayer
import app.admanager.AdManager
import app.util.AdPlayer
import macro.MacroContext
import pal.PalNonceHandler

/** Where an ad break stands in the content. */
enum class BreakPosition { PREROLL, MIDROLL, POSTROLL }

/**
 * Runs the SDK's ad breaks: a break's ads play in order from one playlist on an ad player, and each is inserted
 * into the break's [AdManager] as its media starts; the break ends with its last ad.
 */
object AdBreakManager {
    /** The running breaks, with the player listener that drives each (players hold their listeners weakly). */
    private val breaks = mutableMapOf<AdManager, AdPlayer.AdPlayerListener>()

    /**
     * Plays [ads] as one break; an ad with no media file is passed over. [macroContext] and [palNonceHandler] go
     * into the tracking URLs of its ads.
     */
    fun playBreak(
        ads: List<ModuleAd>,
        player: AdPlayer = InternalAdPlayer(),
        macroContext: MacroContext? = null,
        palNonceHandler: PalNonceHandler? = null
    ): AdManager {
        // The break's ads that the player plays, so that each one's place in the break is its place in the playlist
        val ads = ads.filter { it.mediaUrlString != null }
        val manager = AdManager()
        manager.macroContext = macroContext
        manager.palNonceHandler = palNonceHandler
        ModuleEventBroadcaster.adBaseManagerCreatedWith(manager)
        manager.activate(player)
        val listener = object : AdPlayer.AdPlayerListener {
            var inserted = -1
            fun insert(index: Int) {
                if (index > inserted && index in ads.indices) {
                    inserted = index
                    manager.insertAd(ads[index], ads[index].duration, null, true)
                }
            }
            override fun onPlay() = insert(0)
            override fun onTrackChanged(trackIndex: Int) = insert(trackIndex)
            override fun onEnded() = end(manager)
            override fun onLoading(trackIndex: Int?) {}
            override fun onLoadingFinished(trackIndex: Int?) {}
            override fun onError(error: String) {}
            override fun onPause() {}
            override fun onResume() {}
            override fun onBufferingFinished() {}
            override fun onBuffering() {}
            override fun onSeekToTrackEnd(trackIndex: Int) {}
        }
        breaks[manager] = listener
        ads.forEach { manager.addAd(it) }
        player.enqueueEnabledHint = true
        ads.forEachIndexed { index, ad -> ad.mediaUrlString?.let { player.enqueue(it, index) } }
        player.addListener(listener)
        player.play()
        return manager
    }

    private fun end(manager: AdManager) {
        val listener = breaks.remove(manager) ?: return
        manager.adPlayer?.removeListener(listener)
        manager.deactivate()
    }

    /** Ends every running break. */
    fun cleanup() {
        breaks.keys.toList().forEach { end(it) }
    }
}
