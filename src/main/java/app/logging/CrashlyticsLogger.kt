/*
 * Sends log lines of every level to Crashlytics as custom log messages. Each message starts with a
 * one-letter level and the tag, and a stack trace is added when a throwable is given.
 */
package app.logging

import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import log.LogWriter

/**
 * Forwards every level, verbose included, to the log of Firebase.crashlytics; no level is
 * filtered out.
 */
class CrashlyticsLogger : LogWriter {

    /**
     * For tag "Player", level "W" and message "stalled", the result is "W/Player: stalled"; a
     * throwable adds a line break and then its full stack trace.
     */
    private fun formatLog(tag: String, level: String, message: String, throwable: Throwable?): String {
        return buildString {
            append("$level/$tag: $message")
            throwable?.let {
                // The stack trace also goes to standard error, besides being put in the message.
                it.printStackTrace()
                appendLine()
                append(it.stackTraceToString())
            }
        }
    }

    private fun logToCrashlytics(logMessage: String) {
        // Crashlytics keeps these messages and attaches them to the next crash or non-fatal report
        // rather than showing them on their own.
        Firebase.crashlytics.log(logMessage)
    }

    override fun v(tag: String, message: String) {
        logToCrashlytics(formatLog(tag, "V", message, null))
    }

    override fun d(tag: String, message: String) {
        logToCrashlytics(formatLog(tag, "D", message, null))
    }

    override fun i(tag: String, message: String) {
        logToCrashlytics(formatLog(tag, "I", message, null))
    }

    override fun w(tag: String, message: String) {
        logToCrashlytics(formatLog(tag, "W", message, null))
    }

    override fun e(tag: String, message: String) {
        logToCrashlytics(formatLog(tag, "E", message, null))
    }

    override fun v(tag: String, t: Throwable, message: String) {
        logToCrashlytics(formatLog(tag, "V", message, t))
    }

    override fun d(tag: String, t: Throwable, message: String) {
        logToCrashlytics(formatLog(tag, "D", message, t))
    }

    override fun i(tag: String, t: Throwable, message: String) {
        logToCrashlytics(formatLog(tag, "I", message, t))
    }

    override fun w(tag: String, t: Throwable, message: String) {
        logToCrashlytics(formatLog(tag, "W", message, t))
    }

    override fun e(tag: String, t: Throwable, message: String) {
        logToCrashlytics(formatLog(tag, "E", message, t))
    }
}
