package logging

import android.util.Log
import log.LogWriter
import java.util.concurrent.CopyOnWriteArrayList

/** Log levels, from the most verbose; DEBUG, INFO and ERROR are the same levels under their long names. */
enum class LogLevel(val priority: Int) {
    v(Log.VERBOSE), d(Log.DEBUG), i(Log.INFO), w(Log.WARN), e(Log.ERROR);

    companion object {
        @JvmField val DEBUG = d
        @JvmField val INFO = i
        @JvmField val ERROR = e
    }
}

/** The one logger of the app: each line goes to Logcat and to every added [LogWriter]. */
object Logger {
    private val writers = CopyOnWriteArrayList<LogWriter>()

    @JvmStatic
    fun addWriter(writer: LogWriter) {
        writers.addIfAbsent(writer)
    }

    @JvmStatic
    fun removeWriter(writer: LogWriter) {
        writers.remove(writer)
    }

    @JvmStatic
    @JvmOverloads
    fun log(level: LogLevel, tag: String, message: String, throwable: Throwable? = null) {
        Log.println(level.priority, tag, if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable))
        for (writer in writers) {
            if (throwable == null) {
                when (level) {
                    LogLevel.v -> writer.v(tag, message)
                    LogLevel.d -> writer.d(tag, message)
                    LogLevel.i -> writer.i(tag, message)
                    LogLevel.w -> writer.w(tag, message)
                    LogLevel.e -> writer.e(tag, message)
                }
            } else {
                when (level) {
                    LogLevel.v -> writer.v(tag, throwable, message)
                    LogLevel.d -> writer.d(tag, throwable, message)
                    LogLevel.i -> writer.i(tag, throwable, message)
                    LogLevel.w -> writer.w(tag, throwable, message)
                    LogLevel.e -> writer.e(tag, throwable, message)
                }
            }
        }
    }

    /** A String source is the tag itself; any other source is tagged with its class name. */
    private fun tagOf(source: Any): String =
        source as? String ?: source.javaClass.simpleName.ifEmpty { source.javaClass.name }

    @JvmStatic fun v(source: Any, message: String) = log(LogLevel.v, tagOf(source), message)
    @JvmStatic fun d(source: Any, message: String) = log(LogLevel.d, tagOf(source), message)
    @JvmStatic fun i(source: Any, message: String) = log(LogLevel.i, tagOf(source), message)
    @JvmStatic fun w(source: Any, message: String) = log(LogLevel.w, tagOf(source), message)
    @JvmStatic fun e(source: Any, message: String) = log(LogLevel.e, tagOf(source), message)

    @JvmStatic fun d(source: Any, t: Throwable, message: String) = log(LogLevel.d, tagOf(source), message, t)
    @JvmStatic fun i(source: Any, t: Throwable, message: String) = log(LogLevel.i, tagOf(source), message, t)
    @JvmStatic fun w(source: Any, t: Throwable, message: String) = log(LogLevel.w, tagOf(source), message, t)
    @JvmStatic fun e(source: Any, t: Throwable, message: String) = log(LogLevel.e, tagOf(source), message, t)

    @JvmStatic fun e(source: Any, message: String, t: Throwable?) = log(LogLevel.e, tagOf(source), message, t)
    @JvmStatic fun e(source: Any, t: Throwable) = log(LogLevel.e, tagOf(source), t.message ?: t.toString(), t)
    @JvmStatic fun w(source: Any, t: Throwable) = log(LogLevel.w, tagOf(source), t.message ?: t.toString(), t)

    /** A failure that the SDK's caller has to fix. */
    @JvmStatic fun logCritical(message: String) = log(LogLevel.e, "Critical", message)
}

/** The tag-first name of the same logger. */
typealias DefaultLogger = Logger
