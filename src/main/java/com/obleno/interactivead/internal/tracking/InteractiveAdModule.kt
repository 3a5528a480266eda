/*
 * Keeps two maps keyed by ad id: one for the pending creative request and one for the running
 * tracker. Each ad moves from the first map to the second. Every event that ends an ad goes
 * through end, which cancels or ends whatever that id holds.
 */
package com.obleno.interactivead.internal.tracking

import adbase.AdEvent2.AdEventType.AdStateEvent
import ads.module.AdBaseManagerForModules
import ads.module.ModuleAd
import ads.module.ModuleEvent
import ads.module.ModuleListener
import logging.Logger
import obleno.core.HttpRequest

/**
 * The ad module of interactive ads. When an ad whose media files name an interactive creative
 * starts, it fetches the creative and runs its [InteractiveAdTracker] until the ad ends.
 * Ad events come on the main thread.
 */
object InteractiveAdModule : ModuleListener {
    /**
     * Null is a valid key, so all ads with a null id share one entry.
     */
    private val requests = HashMap<String?, HttpRequest>()
    internal val trackers = HashMap<String?, InteractiveAdTracker>()

    override fun onReceivedAdBaseManagerForModules(adBaseManager: AdBaseManagerForModules) {}

    override fun onEventReceived(moduleEvent: ModuleEvent) {
        val ad = moduleEvent.moduleAd
        when (moduleEvent.type) {
            AdStateEvent.AdStateStarted -> ad?.let { start(it, moduleEvent.adBaseManagerForModules) }
            AdStateEvent.AdStatePaused -> trackers[ad?.id]?.pause()
            AdStateEvent.AdStateResumed -> trackers[ad?.id]?.resume()
            AdStateEvent.AdStateIdle, AdStateEvent.AdStateSkipped, AdStateEvent.PlayerFailed -> ad?.let { end(it.id) }
            // The keys are copied into a new set first, so end can remove entries from both maps
            // while this loop runs.
            AdStateEvent.AdStateDeactivated -> (requests.keys + trackers.keys).forEach { end(it) }
            else -> {}
        }
    }

    private fun start(ad: ModuleAd, manager: AdBaseManagerForModules) {
        // Only the first String in the interactive creative list is used. Without one, the ad gets
        // no tracker.
        val url = ad.selectedCreativeForMediaUrl?.linear?.mediaFiles?.interactiveCreativeFileList
            ?.firstNotNullOfOrNull { it as? String } ?: return
        val id = ad.id
        // Ending first drops any request or tracker left over from an earlier start of the same
        // id.
        end(id)
        requests[id] = HttpRequest(url).apply {
            execute { request, result ->
                if (requests[id] !== request) return@execute
                requests.remove(id)
                val creative = try {
                    // A failed request rethrows its failure, and a missing body becomes an Error.
                    // Both cases land in the catch below and are only logged.
                    InteractiveCreative.parse(result.success?.first ?: throw result.failure ?: Error("No creative"))
                } catch (e: Throwable) {
                    return@execute Logger.w(this@InteractiveAdModule, "Interactive creative $url not used: $e")
                }
                // The tracker starts at once, and its detector starts after its own initial
                // inactivity delay.
                trackers[id] = InteractiveAdTracker(creative.methodTypeData, creative.actions, manager).apply { start() }
            }
        }
    }

    private fun end(id: String?) {
        requests.remove(id)?.cancel()
        trackers.remove(id)?.end()
    }
}
