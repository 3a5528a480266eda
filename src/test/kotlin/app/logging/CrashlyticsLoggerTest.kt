/*
 * Checks that messages sent through the app's Logger, at any level and with or without a
 * throwable, reach the Crashlytics log.
 */
package app.logging

import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.LogLevel
import logging.Logger
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashlyticsLoggerTest {
    @Test
    fun appLogLinesReachCrashReportLog() {
        // The app's start has added the writer; every level, verbose included, is forwarded.
        Logger.log(LogLevel.v, "Net", "probe")
        Logger.w("Net", IllegalStateException("boom"), "retry")
        val logs = FirebaseCrashlytics.getInstance().logs
        assertTrue(logs.contains("V/Net: probe"))
        // A throwable is written after the message on a new line, as its class name and text.
        assertTrue(logs.any { it.startsWith("W/Net: retry\njava.lang.IllegalStateException: boom") })
    }
}
