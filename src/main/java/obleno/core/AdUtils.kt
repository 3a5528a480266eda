/*
 * Helpers used around ad playback: they map a player's state to an error event type, resolve a
 * creative's skip offset, report whether the app is debuggable, and run suspend blocks
 * synchronously through runBlocking. Both thread helpers check whether the caller is on the main
 * looper and pick a block wrapper from the answer. runIfOnMainThread uses isDebuggable to decide
 * between throwing and logging when called off the main thread.
 */
package obleno.core

import ads.core.AdSdkCore
import ads.util.TimeUtils
import ads.vast.Creative
import android.content.pm.ApplicationInfo
import android.os.Looper
import app.mainthread.DirectMainThreadBlock
import app.mainthread.LoggedMainThreadBlock
import app.mainthread.MainThreadSwitch
import app.mainthread.OnMainThreadBlock
import app.util.AdPlayer
import adbase.AdEvent2.AdEventType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import logging.LogLevel
import logging.Logger

internal object AdUtils {

    fun getErrorEventTypeFromPlayer(adPlayer: AdPlayer?): AdEventType {
        // A FAILED status yields PlayerFailed; a null player or any other status yields
        // GenericError.
        return if (adPlayer?.status() == AdPlayer.Status.FAILED) {
            AdEventType.AdStateEvent.PlayerFailed
        } else {
            AdEventType.AdErrorEvent.GenericError
        }
    }

    fun getSkipOffsetFromStr(creative: Creative?, duration: Double?): Double? {
        // The single-argument parse is tried first, and the duration-aware parse runs only when it
        // returns null; a null creative passes null to both.
        return TimeUtils.toTimeInSeconds(creative?.linear?.skipoffset)
            ?: TimeUtils.toTimeInSeconds(creative?.linear?.skipoffset, duration)
    }

    fun isDebuggable(): Boolean {
        // Without an application context the app is treated as not debuggable.
        val context = AdSdkCore.applicationContext ?: return false
        context.applicationInfo?.let {
            return 0 != it.flags and ApplicationInfo.FLAG_DEBUGGABLE
        }
        return false
    }

    fun <T> runIfOnMainThread(block: suspend CoroutineScope.() -> T): T {
        val mainThreadBlock = if (Looper.getMainLooper() == Looper.myLooper()) {
            OnMainThreadBlock(block)
        } else {
            val exception = RuntimeException("This method should be called on the main thread")
            // Off the main thread, debuggable builds throw at once, while other builds log and
            // carry on with LoggedMainThreadBlock.
            if (isDebuggable()) {
                throw exception
            } else {
                Logger.log(LogLevel.e, "Utils", "This method should be called on the main thread: $exception ")
                LoggedMainThreadBlock(block)
            }
        }

        // runBlocking holds the calling thread until the block finishes and returns its value.
        return runBlocking(block = mainThreadBlock)
    }

    @Throws(InterruptedException::class)
    fun <T> runOnMainThread(block: suspend CoroutineScope.() -> T): T {
        val mainThreadBlock = if (Looper.getMainLooper() == Looper.myLooper()) {
            DirectMainThreadBlock(block)
        } else {
            // Off the main thread the block is wrapped in MainThreadSwitch, and the calling thread
            // stays blocked in runBlocking until it completes.
            MainThreadSwitch(block)
        }

        return runBlocking(block = mainThreadBlock)
    }
}
