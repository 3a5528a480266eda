package app.analytics

import kotlin.math.sign

interface AnalyticsListenerRegistry {

    fun add(listener: AnalyticsListener)

    fun remove(listener: AnalyticsListener)

    /**
     * Levels are ordered by severity: NONE < ERROR < INFO. compare returns only -1, 0 or 1 because
     * it takes the sign of the difference.
     */
    enum class LogLevel(val rawValue: String, private val severity: Int) {
        NONE("none", 0),
        ERROR("error", 1),
        INFO("info", 2);

        /**
         * Compares this object with the specified object for order. Returns zero if this object is equal
         * to the specified other object, a negative number if it's less than other, or a positive number
         * if it's greater than other.
         */
        fun compare(other: LogLevel) : Int = (severity - other.severity).sign
    }
}
