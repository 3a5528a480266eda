/*
 * Runs speech keyword detection on the phone and, when a Wear OS watch is connected, combines it
 * with results the watch sends as Wearable messages. The init block builds a SpeechAlgorithm from
 * methodTypeData.params, using the language, listen duration and silence rules found there. Phone
 * callbacks (onDetected, onError) and watch messages (onMessage) each set their own side's
 * outcome. They then pass into processDetection, reportError or finishIfDone, which report to the
 * delegate. The shared hasReported flag gates those reports, and start() registers the message
 * listener that onCleanup later removes.
 */
package app.detector

import ads.config.InteractiveAdConfig
import ads.core.AdSdkCore
import android.speech.SpeechRecognizer
import algorithm.DetectorAlgorithm
import detection.BaseDetector
import detection.Detector
import logging.LogLevel
import logging.Logger
import app.permission.ParcelMarshaller
import app.speech.SpeechAlgorithm
import action.ActionState
import utils.clampedBetween
import utils.toMillisecondsTimestamp
import utils.toSecondsTimestamp
import app.wear.messaging.DetectionMessage
import com.obleno.interactivead.internal.model.DetectorParams
import com.obleno.interactivead.internal.model.MethodTypeData
import com.obleno.interactivead.internal.model.SpeechParams
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The detector is driven through the Detector methods. The SpeechAlgorithm built in init calls
 * back into it through the onStart, onDetected, onError and similar overrides.
 */
internal class SpeechDetector(override val methodTypeData: MethodTypeData) : BaseDetector(), Detector {

    companion object {
        /**
         * Id under which the single triggerKeyword list is stored. It is also built into the
         * tracking keys sent with reports.
         */
        const val ACTION_ID = 0

        const val DETECTION_KEYWORD = "aw_${ACTION_ID}_awz.triggerKeyword"

        const val DURATION_MIN = 0L
        /**
         * Upper bound of the listen duration in milliseconds, which is one hour. It is also the
         * fallback when silenceDuration is absent or extendableTimeInMillis is negative.
         */
        const val DURATION_MAX = 3_600_000L


        /**
         * Decodes a watch message and drops it if its detectorName differs from this detector's.
         * Otherwise it dispatches on the message path. Timeout and no-match codes mean the watch
         * heard no speech, so finishIfDone weighs that against the phone outcome. Any other code
         * is reported at once, tagged with the watch marker pair.
         */
        private fun onMessage(detector: SpeechDetector, messageEvent: MessageEvent) {
            val detectionMessage = ParcelMarshaller.unmarshall(messageEvent.data, DetectionMessage.CREATOR)
            if (detectionMessage.detectorName != detector.detectorName) return
            when (messageEvent.path) {
                "/on-error" -> {
                    val speechErrors = listOf(
                        SpeechRecognizer.ERROR_SPEECH_TIMEOUT,
                        SpeechRecognizer.ERROR_NO_MATCH
                    )
                    val errorCode = detectionMessage.errorCode
                    if (speechErrors.contains(errorCode)) {
                        detector.watchOutcome = DetectionOutcome.NO_SPEECH
                        detector.finishIfDone()
                    } else {
                        detector.watchOutcome = DetectionOutcome.ERROR
                        detector.reportError(errorCode, Pair("aw_${ACTION_ID}_awz.wsdk", "1"))
                        // reportError checks hasReported on entry but never sets it, so the caller
                        // sets it here.
                        detector.hasReported = true
                    }
                }
                "/did-detect" -> {
                    // Watch transcriptions go through the same keyword matching as phone results.
                    // foundOnPhone is false so that watchOutcome, not phoneOutcome, is updated.
                    detector.processDetection(detectionMessage.speechStringList, false, Pair("aw_${ACTION_ID}_awz.wsdk", "1"))
                }
            }
        }
    }

    internal val detectorName = "SpeechDetector"

    internal var hasReported = false
    /**
     * Has no initializer; the init block assigns it from SpeechParams or DetectorParams.
     */
    override var initialInactivityTime: Double?
    override var defaultExtendableTime: Double = 0.0

    /**
     * Each side starts NOT_FINISHED. finishIfDone concludes only on specific combinations of these
     * two values.
     */
    internal var phoneOutcome: DetectionOutcome = DetectionOutcome.NOT_FINISHED
    internal var watchOutcome: DetectionOutcome = DetectionOutcome.NOT_FINISHED
    internal val speechAlgorithm: SpeechAlgorithm
    /**
     * Kept in a field because onCleanup must pass the same listener instance to removeListener
     * that start() passed to addListener.
     */
    internal var watchMessageListener: MessageClient.OnMessageReceivedListener = MessageClient.OnMessageReceivedListener { messageEvent ->
        onMessage(this, messageEvent)
    }

    /**
     * Maps an action id to its keywords. triggerKeyword is stored under ACTION_ID and each
     * multipleKeywords container under its own id. A container with id 0 is written later, so it
     * replaces the triggerKeyword list.
     */
    private val keywordsById = mutableMapOf<Int, List<String>>()
    internal val language: String
    /**
     * Listen window in milliseconds, finalized in init after the extendable time is added.
     */
    private var duration: Long = 0L
    internal val variableListeningTime: Boolean
    internal val silenceDurationToStop: Long?
    /** The watch's listen window (s) with variable listening. */
    internal var detectDuration: Double? = null

    init {
        val speechParams = methodTypeData.params as? SpeechParams
        val silenceStartPosition = speechParams?.silenceStartPosition
        // silenceStartPosition from SpeechParams takes priority. Otherwise
        // initialInactivityTimeInMillis is used if params is DetectorParams, and the value is null
        // if it is neither.
        initialInactivityTime = if (speechParams != null && silenceStartPosition != null) {
            silenceStartPosition.toSecondsTimestamp()
        } else {
            val params = methodTypeData.params as? DetectorParams
            params?.initialInactivityTimeInMillis?.toSecondsTimestamp()
        }

        // Turns an underscore locale such as "en_GB" into "en-GB"; the default is "en-US".
        language = speechParams?.language?.replace("_", "-") ?: "en-US"
        // A negative extendable time means DURATION_MAX. Without SpeechParams,
        // defaultExtendableTime (0.0 at this point) is converted to milliseconds.
        val extendableTimeInMillis = when {
            speechParams != null -> {
                if (speechParams.extendableTimeInMillis < 0) {
                    DURATION_MAX
                } else {
                    speechParams.extendableTimeInMillis
                }
            }
            else -> defaultExtendableTime.toMillisecondsTimestamp()
        }

        variableListeningTime = speechParams?.variableListening ?: false
        // With variable listening, the window comes from config maxMicOpen and silenceDuration
        // becomes the stop threshold. Otherwise silenceDuration itself is the base window and
        // there is no stop threshold.
        silenceDurationToStop = when {
            variableListeningTime -> {
                detectDuration = InteractiveAdConfig.configInteractiveAd.maxMicOpen
                duration = InteractiveAdConfig.configInteractiveAd.maxMicOpen.toMillisecondsTimestamp()
                speechParams?.silenceDuration
            }
            else -> {
                duration = speechParams?.silenceDuration ?: DURATION_MAX
                null
            }
        }
        // Example: silenceDuration 5000 and extendable 2000 give 7000. With a negative extendable,
        // 5000 plus 3,600,000 goes into clampedBetween with bounds 0 and DURATION_MAX.
        duration = (duration + extendableTimeInMillis).clampedBetween(DURATION_MIN, DURATION_MAX)

        speechAlgorithm = SpeechAlgorithm(
            context = AdSdkCore.applicationContext,
            language = language,
            listenDurationMillis = duration,
            speechCloseDetection = silenceDurationToStop,
            variableListening = variableListeningTime,
            ignoreSilenceDuration = InteractiveAdConfig.configInteractiveAd.ignoreSilenceDuration)
        // The algorithm receives only a weak reference to this detector.
        speechAlgorithm.listener = WeakReference(this)

        speechParams?.triggerKeyword?.let {
            keywordsById[ACTION_ID] = it
        }
        speechParams?.multipleKeywords?.forEach { container ->
            keywordsById[container.id] = container.triggerKeyword
        }
    }

    /**
     * Returns if a result was already reported; otherwise it does not set hasReported itself. A
     * code of -1 gives "Unknown error". The tracking status is NO_SPEECH for timeout or no-match
     * codes and ERROR for anything else, and the optional pair becomes a one-entry map. finish()
     * runs even when no delegate is present.
     */
    private fun reportError(errorCode: Int, customInformation: Pair<String, String>?) {
        if (hasReported) return
        val speechErrors = listOf(
                SpeechRecognizer.ERROR_SPEECH_TIMEOUT,
                SpeechRecognizer.ERROR_NO_MATCH
        )
        delegateReference?.get()?.apply {
            val customInfo = if (customInformation != null) {
                mutableMapOf(customInformation)
            } else {
                null
            }

            val errorDescription = if (errorCode == -1) {
                "Unknown error"
            } else {
                "SpeechRecognizer error number $errorCode"
            }
            didFail(this@SpeechDetector, Error(errorDescription))
            detectionTrackingEvents(
                detector = this@SpeechDetector,
               status = when (errorCode) {
                in speechErrors -> {
                    ActionState.NO_SPEECH
                }
                else -> {
                    ActionState.ERROR
                }
            },
            customInformation = customInfo)
        }
        finish()
    }

    private fun finishIfDone() {
        // With a connected watch, the outcome depends on both the phone and the watch results
        if (!connectedNodes.isNullOrEmpty()) {
            // Only these four pairings end detection here. If either side is still NOT_FINISHED,
            // nothing is reported and the outcome waits for the other side; an ERROR was reported.
            if (phoneOutcome == DetectionOutcome.NEGATIVE_OUTCOME && watchOutcome == DetectionOutcome.NEGATIVE_OUTCOME) {
                reportNotDetected(null)
            }
            if (phoneOutcome == DetectionOutcome.NEGATIVE_OUTCOME && watchOutcome == DetectionOutcome.NO_SPEECH) {
                reportNotDetected(null)
            }
            if (phoneOutcome == DetectionOutcome.NO_SPEECH && watchOutcome == DetectionOutcome.NEGATIVE_OUTCOME) {
                reportNotDetected(Pair("aw_${ACTION_ID}_awz.wsdk", "1"))
            }
            // When both sides heard no speech, a timeout is reported twice: once untagged for the
            // phone and once with the watch marker pair.
            if (phoneOutcome == DetectionOutcome.NO_SPEECH && watchOutcome == DetectionOutcome.NO_SPEECH) {
                if (!hasReported) {
                    reportError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT, null)
                    reportError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT, Pair("aw_${ACTION_ID}_awz.wsdk", "1"))
                    hasReported = true
                }
            }
        } else {
            // Without connected nodes, only the phone outcome decides the result. connectedNodes
            // is filled by the coroutine launched in start().
            if (phoneOutcome == DetectionOutcome.NEGATIVE_OUTCOME) {
                reportNotDetected(null)
            }
            if (phoneOutcome == DetectionOutcome.NO_SPEECH && !hasReported) {
                reportError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT, null)
                hasReported = true
            }
        }
    }

    /**
     * Unregisters the watch listener before running the base cleanUp.
     */
    override fun onCleanup(detectorAlgorithm: DetectorAlgorithm) {
        AdSdkCore.applicationContext?.let { context ->
            Wearable.getMessageClient(context).removeListener(watchMessageListener)
        }
        cleanUp()
    }

    override fun onDetected(detectorAlgorithm: DetectorAlgorithm, keywords: List<String>?) {
        processDetection(keywords, true, null)
    }

    override fun onError(detectorAlgorithm: DetectorAlgorithm, e: Any) {
        // Any error that is not an Int becomes -1, which reportError describes as "Unknown error".
        val errorCode = when (e) {
            is Int -> {
                e
            }
            else -> {
                -1
            }
        }
        val speechErrors = listOf(
            SpeechRecognizer.ERROR_SPEECH_TIMEOUT,
            SpeechRecognizer.ERROR_NO_MATCH
        )
        // Timeout and no-match codes mean no speech, so the result may still wait for the watch.
        // Other codes are reported immediately.
        if (errorCode in speechErrors) {
            phoneOutcome = DetectionOutcome.NO_SPEECH
            finishIfDone()
        } else {
            phoneOutcome = DetectionOutcome.ERROR
            reportError(errorCode, null)
            hasReported = true
        }
    }

    override fun onPause(detectorAlgorithm: DetectorAlgorithm) {
        delegateReference?.get()?.logDidPause()
    }

    override fun onResume(detectorAlgorithm: DetectorAlgorithm) {
        delegateReference?.get()?.logDidResume()
    }

    override fun onStart(detectorAlgorithm: DetectorAlgorithm) {
        delegateReference?.get()?.logDidStart()
    }

    override fun onStop(detectorAlgorithm: DetectorAlgorithm) {
        delegateReference?.get()?.logDidStop()
    }

    override fun pause() {
        // The watch is signalled on a background coroutine while the algorithm pauses on the Main
        // dispatcher. The two launches are independent, so neither is ordered before the other.
        GlobalScope.launch {
            SendPauseSignal(this@SpeechDetector).send()
        }
        CoroutineScope(Dispatchers.Main).launch {
            speechAlgorithm.pause()
        }
    }

    override fun resume() {
        GlobalScope.launch {
            SendResumeSignal(this@SpeechDetector).send()
        }
        CoroutineScope(Dispatchers.Main).launch {
            speechAlgorithm.resume()
        }
    }

    override fun start() {
        // The listener is registered before the start signal goes out so the watch's replies can
        // be received. connectedNodes is fetched before SendStartSignal runs in the same
        // coroutine.
        AdSdkCore.applicationContext?.let { context ->
            Wearable.getMessageClient(context).addListener(watchMessageListener)
        }
        GlobalScope.launch {
            connectedNodes = watchMessageSender?.getConnectedWearables()
            SendStartSignal(this@SpeechDetector).send()
        }
        CoroutineScope(Dispatchers.Main).launch {
            speechAlgorithm.start()
        }
    }

    override fun stop() {
        GlobalScope.launch {
            SendStopSignal(this@SpeechDetector).send()
        }
        CoroutineScope(Dispatchers.Main).launch {
            speechAlgorithm.stop()
        }
    }

    /**
     * Sets hasReported first, so later calls from other outcome pairings do nothing. It notifies
     * onDetectionEnded and logDidNotDetect, then sends a NOT_DETECTED tracking event.
     */
    private fun reportNotDetected(customInformation: Pair<String, String>?) {
        if (hasReported) return
        hasReported = true
        delegateReference?.get()?.apply {
            onDetectionEnded()
            logDidNotDetect()
        }
        val customInfo = if (customInformation != null) {
            mutableMapOf(customInformation)
        } else {
            null
        }
        delegateReference?.get()?.let { detectorDelegate ->
            detectorDelegate.detectionTrackingEvents(
                    detector = this,
                    status = ActionState.NOT_DETECTED,
                    customInformation = customInfo)
        }
        finish()
    }

    /**
     * Each transcription string is tested against every keyword as a case-insensitive substring,
     * in the insertion order of keywordsById. Example: "Skip the ad please" matches the keyword
     * "skip" and reports that keyword's id. If keywords is null or nothing matches, the side is
     * marked NEGATIVE and finishIfDone is called.
     */
    private fun processDetection(keywords: List<String>?, foundOnPhone: Boolean, customInformation: Pair<String, String>?) {

        Logger.log(LogLevel.d, "SpeechDetector", "keywords $keywordsById")

        keywords?.let {
            for (stringToCheck in keywords) {
                for (keywordId in keywordsById.keys) {
                    for (keywordToCheck in keywordsById[keywordId] ?: emptyList()) {
                        if (stringToCheck.contains(keywordToCheck, true)) {
                            if (foundOnPhone) {
                                phoneOutcome = DetectionOutcome.POSITIVE_OUTCOME
                            } else {
                                watchOutcome = DetectionOutcome.POSITIVE_OUTCOME
                            }
                            if (!hasReported) {
                                hasReported = true
                                // Vibrates when params is SpeechParams with vibrate set, or when
                                // params is not SpeechParams at all.
                                val isVibrationTurnedOn = methodTypeData.params is SpeechParams && methodTypeData.params.vibrate
                                if (isVibrationTurnedOn || methodTypeData.params !is SpeechParams) {
                                    vibrateOnce()
                                }
                                delegateReference?.get()?.didDetect(this, keywordId)

                                // Records the matched keyword and, for watch results, adds the
                                // watch marker pair.
                                val customInfo = mutableMapOf(DETECTION_KEYWORD to keywordToCheck)

                                if (customInformation != null) customInfo[customInformation.first] = customInformation.second

                                delegateReference?.get()?.detectionTrackingEvents(
                                        detector = this,
                                        status = ActionState.DETECTED,
                                        customInformation = customInfo,
                                        actionID = keywordId)
                                finish()
                            }
                            // Returns after any match, even one already reported, so the side's
                            // outcome stays POSITIVE and finishIfDone is skipped.
                            return
                        }
                    }
                }
            }
        }

        if (foundOnPhone) {
            phoneOutcome = DetectionOutcome.NEGATIVE_OUTCOME
        } else {
            watchOutcome = DetectionOutcome.NEGATIVE_OUTCOME
        }

        finishIfDone()
    }
}
