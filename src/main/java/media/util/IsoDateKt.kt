package media.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date.toIso8601(): String? {
    return try {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. The default
        // time zone applies; Locale.US keeps the digits ASCII whatever the device locale.
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US).format(this)
    } catch (ex: Exception) {
        null
    }
}

fun String.dateFromIso8601(): Date? {
    return try {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault())
        // Input that does not match the pattern gives null rather than an exception.
        sdf.parse(this)
    } catch (ex: Exception) {
        null
    }
}
