package detection

import android.os.SystemClock

/** Measures the seconds since it was made. */
class ElapsedTimer {
    private val startMillis = SystemClock.elapsedRealtime()

    val elapsedTime: Double
        get() = (SystemClock.elapsedRealtime() - startMillis) / 1000.0
}
