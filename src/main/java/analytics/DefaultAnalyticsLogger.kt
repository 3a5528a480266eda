package analytics

import app.analytics.AnalyticsListener
import app.analytics.AnalyticsListenerRegistry.LogLevel
import app.analytics.AnalyticsLogger
import com.obleno.common.analytics.AnalyticsEvent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The analytics logger AdSdkCore creates: an event whose level is at or below [level] (NONE lets
 * none through) goes to every listener's onLog; send() calls every listener's onSend.
 */
class DefaultAnalyticsLogger(var level: LogLevel = LogLevel.INFO) : AnalyticsLogger {
    private val listeners = CopyOnWriteArrayList<AnalyticsListener>()

    override fun log(event: AnalyticsEvent) {
        if (level == LogLevel.NONE || event.level == LogLevel.NONE || event.level.compare(level) > 0) return
        listeners.forEach { it.onLog(event) }
    }

    override fun send() {
        listeners.forEach { it.onSend() }
    }

    override fun add(listener: AnalyticsListener) {
        listeners.addIfAbsent(listener)
    }

    override fun remove(listener: AnalyticsListener) {
        listeners.remove(listener)
    }
}
