/*
 * Bridges ad module events into the tracking model held on CylalixPlugin. The module system hands
 * over a manager through onReceivedAdBaseManagerForModules, which sets up factories, then delivers
 * each ModuleEvent to onEventReceived. That method maps event types to model calls for errors,
 * pause, resume, skip, quartile progress and finishing. The adPlayer field is shared state:
 * AdStateActivated sets it, AdStateDeactivated clears it, and setUpAndStartTracking reads its
 * volume when AdStateCompleted arrives.
 */
package cylalix.tracking

import adbase.AdEvent2
import ads.module.AdBaseManagerForModules
import ads.module.ModuleEvent
import ads.module.ModuleListener
import app.util.AdPlayer
import com.obleno.cylalix.plugin.CylalixPlugin
import logging.DefaultLogger

/**
 * Forwards ad lifecycle events to CylalixPlugin.cylalixModel. Every forwarded call is skipped while
 * cylalixModel is null, so events that arrive before the model exists are lost, not queued.
 */
class CylalixEventListener : ModuleListener {

    /**
     * Read only for its volume when tracking starts, so a start with no stored player reports
     * 1.0f.
     */
    @JvmField
    var adPlayer: AdPlayer? = null

    /**
     * Factories are set up once per manager delivered; if the model is null at that moment, this
     * listener does not try again later.
     */
    override fun onReceivedAdBaseManagerForModules(adBaseManagerForModules: AdBaseManagerForModules) {
        DefaultLogger.d("CylalixPlugin", "AdBaseManager created - Setting up CYLALIX Factories")
        CylalixPlugin.cylalixModel?.setupCylalixFactories()
    }

    override fun onEventReceived(event: ModuleEvent) {
        // Branches that only log, the Ignored branch and the else branch leave the model
        // untouched.
        when (event.type) {
            AdEvent2.AdEventType.AdStateEvent.AdStateActivated -> {
                DefaultLogger.d("CylalixPlugin", "Event.State.FirstAdWillInitialize --> Saving adPlayer instance")
                // Overwritten on every activation, so a later volume read uses the player from the
                // most recent manager.
                adPlayer = event.adBaseManagerForModules.adPlayer
                DefaultLogger.d("CylalixPlugin", "AdBaseManager created")
            }
            AdEvent2.AdEventType.Other.Prepare -> {
                DefaultLogger.d("CylalixPlugin", "Event.Other.Prepare")
            }
            AdEvent2.AdEventType.Other.AddAdEvent -> {
                DefaultLogger.d("CylalixPlugin", "Event.Other.AdAdded")
            }
            AdEvent2.AdEventType.Other.RemoveAdEvent -> {
                DefaultLogger.d("CylalixPlugin", "Event.Other.AdRemoved")
            }
            AdEvent2.AdEventType.Other.Ignored -> {
                // ignore
            }
            // The error is passed to the model before tracking is finished.
            AdEvent2.AdEventType.AdStateEvent.PlayerFailed -> {
                DefaultLogger.d("CylalixPlugin", "Event.State.PlaybackError - ${event.error?.message}")
                // A null error or a null message is sent as the literal "(null message)", so
                // onError always receives a non-null string.
                CylalixPlugin.cylalixModel?.onError(event.error?.message ?: "(null message)")
                CylalixPlugin.cylalixModel?.finishCylalixTracking()
            }
            // Unlike PlayerFailed, this branch reports the error but leaves tracking running.
            AdEvent2.AdEventType.AdErrorEvent.GenericError -> {
                DefaultLogger.d("CylalixPlugin", "Event.Other.Error - ${event.error?.message}")
                CylalixPlugin.cylalixModel?.apply {
                    onError(event.error?.message ?: "(null message)")
                }
            }
            AdEvent2.AdEventType.AdStateEvent.AdStateSkipRequested -> {
                DefaultLogger.d("CylalixPlugin", "Event.State.NotUsed")
            }
            AdEvent2.AdEventType.AdStateEvent.AdStateScheduled -> {
                DefaultLogger.d("CylalixPlugin", "Event.State.Initialized - Ad Initialized")
            }
            AdEvent2.AdEventType.AdStateEvent.AdStateFinished -> {
                DefaultLogger.d("CylalixPlugin", "Event.State.ReadyForPlay - Ad ${event.ad?.id} - did finish loading")
            }
            // This is the only branch that starts tracking, and it hands over the whole event so
            // the ad and the manager's view id can be read from it.
            AdEvent2.AdEventType.AdStateEvent.AdStateCompleted -> {
                DefaultLogger.d("CylalixPlugin", "Event.State.DidStartPlaying - Ad ${event.ad?.id} - did start playing")
                setUpAndStartTracking(event)
            }
            AdEvent2.AdEventType.AdStateEvent.AdStateResumed -> {
                DefaultLogger.d("CylalixPlugin", "Event.State.DidResumePlaying: Ad ${event.ad?.id} - did resume playing")
                CylalixPlugin.cylalixModel?.onResume()
            }
            AdEvent2.AdEventType.AdStateEvent.AdStatePaused -> {
                DefaultLogger.d("CylalixPlugin", "Event.State.DidPausePlaying - Ad ${event.ad?.id} - did pause playing")
                CylalixPlugin.cylalixModel?.onPause()
            }
            // Tracking is finished here without calling onComplete; that call comes only from
            // PositionEventType.Complete.
            AdEvent2.AdEventType.AdStateEvent.AdStateSkippable -> {
                DefaultLogger.d("CylalixPlugin", "Event.State.DidFinishPlaying - Ad ${event.ad?.id} - did finish playing")
                CylalixPlugin.cylalixModel?.finishCylalixTracking()
            }
            AdEvent2.AdEventType.AdStateEvent.AdStateDeactivated -> {
                DefaultLogger.d("CylalixPlugin", "Event.State.AllAdsCompleted - Ad - all ads did finish playing (trigger Cylalix ad session end)")
                // After this, a tracking start falls back to volume 1.0f until the next
                // AdStateActivated.
                adPlayer = null
            }
            AdEvent2.AdEventType.AdStateEvent.AdStateSkipped -> {
                DefaultLogger.d("CylalixPlugin", "Event.State.DidSkip - Ad DidSkip")
                CylalixPlugin.cylalixModel?.onSkip()
            }
            AdEvent2.AdEventType.AdStateEvent.AdStateCompanion -> {
                DefaultLogger.d("CylalixPlugin", "Event.State.AdUpdated: - AdUpdated")
            }
            AdEvent2.AdEventType.AdStateEvent.AdStateUnknown -> {
                DefaultLogger.d("CylalixPlugin", "Event.State.Unknown")
            }
            // The three progress events and Complete each map to exactly one model call, with no
            // check on their order.
            AdEvent2.AdEventType.PositionEventType.FirstQuartile -> {
                DefaultLogger.d("CylalixPlugin", "Event.Position.FirstQuartile: Ad ${event.ad?.id} - first quartile")
                CylalixPlugin.cylalixModel?.onFirstQuartile()
            }
            AdEvent2.AdEventType.PositionEventType.Midpoint -> {
                DefaultLogger.d("CylalixPlugin", "Event.Position.Midpoint: Ad ${event.ad?.id} - midpoint")
                CylalixPlugin.cylalixModel?.onMidpoint()
            }
            AdEvent2.AdEventType.PositionEventType.ThirdQuartile -> {
                DefaultLogger.d("CylalixPlugin", "Event.Position.ThirdQuartile: Ad ${event.ad?.id} - third quartile")
                CylalixPlugin.cylalixModel?.onThirdQuartile()
            }
            AdEvent2.AdEventType.PositionEventType.Complete -> {
                DefaultLogger.d("CylalixPlugin", "Event.Position.Complete: Ad ${event.ad?.id} - complete")
                CylalixPlugin.cylalixModel?.onComplete()
            }
            else -> {
                // ignore
            }
        }
    }

    /**
     * Does nothing when the event has no ad or cylalixModel is null.
     */
    fun setUpAndStartTracking(event: ModuleEvent) {
        // Inside apply, allVastVerifications, apparentAdType(), id, skipOffset and duration
        // resolve against the ad, while event and adPlayer still come from the outer scope.
        event.ad?.apply {
            // Volume comes from adPlayer, for example 1.0f if the event arrives before any
            // activation. The view id is read from this event's manager rather than from stored
            // state.
            CylalixPlugin.cylalixModel?.setupAndStartCylalixTracking(
                allVastVerifications,
                apparentAdType(),
                id,
                skipOffset,
                // falls back to one day when the ad has no duration
                duration ?: 86400.0,
                adPlayer?.volume ?: 1.0f,
                event.adBaseManagerForModules.videoViewId
            )
        }
    }

}
