/*
 * Checks that the player's clock advances in step with real elapsed time, less time spent
 * buffering, and reports the played time only while it does. A recording begins in
 * startRecordingContinuousPlay, or in checkNow itself, and startBuffering and stopBuffering add
 * buffering periods to it. checkNow compares the two clocks and resets every counter when they
 * disagree by more than the tolerance.
 */
package ads.playback.monitor

import app.util.AdPlayer
import app.util.SdkUtils
import kotlin.math.abs

/**
 * Class that handles Continuous Play features.
 */
class ContinuousPlayTracker(private val adPlayer: AdPlayer?) {

    /**
     * Player time and uptime, in seconds, at which the running recording began; both null means no
     * recording is running.
     */
    private var playStartTime: Double? = null
    private var playStartUptime: Double? = null
    private var bufferingStartTime: Double? = null
    /**
     * Player time gathered by finished recordings, added to the running period's uptime in
     * checkNow.
     */
    private var continuousPlayTotal: Double = 0.0
    private var bufferingTotal: Double = 0.0
    /**
     * Buffering episodes counted in the current recording; each one widens the tolerance in
     * checkNow.
     */
    private var bufferingCount: Int = 0

    internal fun startRecordingContinuousPlay(prePlayBuffering: Double = 0.0) {
        // Ignored while a recording runs; both start marks are moved back by prePlayBuffering, and
        // with no player the start time is 0.0.
        if (playStartTime == null && playStartUptime == null) {
            adPlayer?.run {
                playStartTime = currentTime - prePlayBuffering
                playStartUptime = SdkUtils.getUptimeMillis() / 1000.0 - prePlayBuffering
            } ?: run {
                playStartTime = 0.0
                playStartUptime = SdkUtils.getUptimeMillis() / 1000.0
            }
        }
    }

    internal fun stopRecordingContinuousPlay() {
        playStartTime?.also { startTime ->
            playStartUptime ?: return
            // With no player the added time is zero; the buffering total is kept and only the
            // episode count is cleared.
            continuousPlayTotal += (adPlayer?.currentTime ?: startTime) - startTime
            playStartTime = null
            playStartUptime = null
            bufferingCount = 0
        }
    }

    internal fun startBuffering() {
        if (playStartTime != null || playStartUptime != null) {
            // A repeated start while already buffering neither restarts the period nor counts it
            // again.
            if (bufferingStartTime == null) {
                bufferingStartTime = SdkUtils.getUptimeMillis() / 1000.0
                bufferingCount++
            }
        }
    }

    internal fun stopBuffering() {
        if (playStartTime != null || playStartUptime != null) {
            bufferingStartTime?.also {
                bufferingTotal += SdkUtils.getUptimeMillis() / 1000.0 - it
                bufferingStartTime = null
            }
        }
    }

    internal fun checkNow(): Double? {
        val startTime = playStartTime
        val playerTime = adPlayer?.currentTime
        val playUptime = playStartUptime
        val bufferingTime = bufferingStartTime
        val now = SdkUtils.getUptimeMillis() / 1000.0
        var bufferedUptime = bufferingTotal
        var playedUptime = continuousPlayTotal

        if (playUptime != null) {
            playedUptime += (now - playUptime) // account for an ongoing observing period
            if (bufferingTime != null) {
                bufferedUptime += (now - bufferingTime) // account for an ongoing buffering period
            }
        }

        // A missing start or player time resets every counter; if the player is PLAYING a new
        // recording then begins below, and the call still returns null.
        if (startTime == null || playerTime == null) {
            playStartTime = null
            playStartUptime = null
            bufferingStartTime = null
            continuousPlayTotal = 0.0
            bufferingTotal = 0.0
            bufferingCount = 0
            if (adPlayer?.status() != AdPlayer.Status.PLAYING) {
                return null
            }
        } else {
            val playedTime = playerTime - startTime
            // Example: start 10.0, player at 20.0 and 11.0 s of uptime with 1.0 s buffered give a
            // gap of 0 and return 10.0, while a gap of 2.0 after one buffering exceeds 0.75 and
            // resets.
            if (abs(playedTime - (playedUptime - bufferedUptime)) > RATIO_TOLERANCE + bufferingCount * RATIO_TOLERANCE_PER_BUFFERING_ALLOWANCE) {
                playStartTime = null
                playStartUptime = null
                bufferingStartTime = null
                continuousPlayTotal = 0.0
                bufferingTotal = 0.0
                bufferingCount = 0
                if (adPlayer?.status() != AdPlayer.Status.PLAYING) {
                    return null
                }
            } else {
                return playedTime
            }
        }

        startRecordingContinuousPlay()
        return null
    }

    companion object {
        // allowed difference between player time and elapsed play time
        private const val RATIO_TOLERANCE = 0.7
        // per buffering allowance
        private const val RATIO_TOLERANCE_PER_BUFFERING_ALLOWANCE = 0.05
    }
}
