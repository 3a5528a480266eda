package com.obleno.interactivead.internal.tracking

import action.Action
import action.ActionListener
import action.ActionState
import action.DownloadImageAction
import action.DownloadPassAction
import action.NavigateAction
import action.PermissionAction
import action.PhoneAction
import action.PlayMediaAction
import ads.module.AdBaseManagerForModules
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.detector.SpeechDetector
import app.detector2.TapTapDetector
import app.download.PodcastAdPlaybackHandler
import app.inappnotification.InAppNotificationDetector
import app.shake2.WatchShakeDetector
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.MethodType
import com.obleno.interactivead.internal.model.MethodTypeData
import detection.BaseDetector
import event.ActionInternalEvent
import logging.Logger
import obleno.core.HttpRequest
import obleno.core.NotificationHelper
import shake.ShakeDetectorSettings
import tracking.AdActionTracker
import types.ActionType
import java.lang.ref.WeakReference

/**
 * The tracker of one interactive ad: it runs the ad's detector, runs the action of the id a
 * detection names, and calls the tracking URLs of each state, with the `[key]` macros in them
 * replaced by the values the detector or action reports (e.g. `[aw_0_awz.triggerKeyword]`), and the VAST macros
 * replaced as the ad's [manager] replaces them in the ad's own tracking URLs.
 * Detectors and actions hold it weakly, so its owner keeps it until [end].
 */
class InteractiveAdTracker(
    val methodTypeData: MethodTypeData,
    private val actions: Map<Int, ActionTypeData>,
    private val manager: AdBaseManagerForModules
) : AdActionTracker, ActionListener {

    val detector: BaseDetector? = when (methodTypeData.type) {
        MethodType.SPEECH -> SpeechDetector(methodTypeData)
        MethodType.TAP_TAP -> TapTapDetector(methodTypeData)
        MethodType.SHAKE -> WatchShakeDetector(methodTypeData, ShakeDetectorSettings.defaults())
        MethodType.IN_APP_NOTIFICATION -> InAppNotificationDetector(methodTypeData)
        null -> null
    }
    private val runningActions = mutableListOf<Action>()
    private val handler = Handler(Looper.getMainLooper())
    private val startDetector = Runnable { detector?.start() }

    /** Starts the detector once its initial inactivity time has passed. */
    fun start() {
        detector?.delegateReference = WeakReference(this)
        handler.postDelayed(startDetector, ((detector?.initialInactivityTime ?: 0.0) * 1000).toLong())
    }

    fun pause() = detector?.pause()

    fun resume() = detector?.resume()

    /** The ad ended: the detector lets go of what it listens with, and running actions report no more. */
    fun end() {
        handler.removeCallbacks(startDetector)
        detector?.finish()
        runningActions.forEach { it.listener = null }
        runningActions.clear()
    }

    override fun didDetect(detector: BaseDetector, id: Int) {
        val data = actions[id] ?: return Logger.w(this, "No action $id in the interactive creative")
        val action = when (data.actionType) {
            ActionType.CALL -> PhoneAction(data)
            ActionType.NAVIGATE -> NavigateAction(data)
            ActionType.PERMISSION -> PermissionAction(data)
            ActionType.DOWNLOAD_IMAGE_FILE -> DownloadImageAction(data)
            ActionType.DOWNLOAD_PASS_FILE -> DownloadPassAction(data)
            ActionType.PLAY_MEDIA_FILE -> PlayMediaAction(data)
            null -> return
        }
        action.listener = WeakReference(this)
        runningActions += action
        action.start()
    }

    override fun logDidStart() = fire(methodTypeData.trackingEvents, ActionState.STARTED, null)
    override fun logDidStop() = fire(methodTypeData.trackingEvents, ActionState.STOPPED, null)
    override fun logDidPause() = fire(methodTypeData.trackingEvents, ActionState.PAUSED, null)
    override fun logDidResume() = fire(methodTypeData.trackingEvents, ActionState.RESUMED, null)
    override fun didFail(detector: BaseDetector, error: Error) = fire(methodTypeData.trackingEvents, ActionState.FAILED, null)

    /** NOT_DETECTED is tracked through [detectionTrackingEvents], which the detector calls next. */
    override fun logDidNotDetect() {}
    override fun onDetectionEnded() {}

    /** The action presents the coupon itself. */
    override fun shouldOverrideCouponPresenting(uri: Uri) = false

    /** A detection state is tracked for the detector, and for the action [actionID] it leads to when it names one. */
    override fun detectionTrackingEvents(
        detector: BaseDetector, status: ActionState, customInformation: MutableMap<String, String>?, actionID: Int?
    ) {
        fire(methodTypeData.trackingEvents, status, customInformation)
        fire(actionID?.let { actions[it] }?.trackingEvents, status, customInformation)
    }

    override fun actionTrackEvent(action: Action, state: ActionState, params: Map<String, String>?) {
        fire(action.actionTypeData.trackingEvents, state, params)
        action.actionTypeData.notifications?.get(state)?.let {
            NotificationHelper().showNotification(it.title, it.text, it.iconUrl, true, null)
        }
    }

    /** EXTEND_AD: the podcast ad manager that plays the ad plays its extension. */
    override fun actionInternalEvent(action: Action, event: ActionInternalEvent) {
        Logger.i(this, "Interactive ad action event $event")
        if (event == ActionInternalEvent.EXTEND_AD) (manager as? PodcastAdPlaybackHandler)?.extendAd()
    }

    override fun logActionDidFinish(action: Action) {
        runningActions.remove(action)
    }

    private fun fire(trackingEvents: Map<ActionState, List<String>>?, state: ActionState, macros: Map<String, String>?) {
        trackingEvents?.get(state)?.forEach { url ->
            val withOwnMacros = macros.orEmpty().entries.fold(url) { replaced, (key, value) -> replaced.replace("[$key]", Uri.encode(value)) }
            HttpRequest(manager.impressionsAndTrackingsReporting?.expand(manager, withOwnMacros) ?: withOwnMacros).execute()
        }
    }
}
