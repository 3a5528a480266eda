package extensions

/** True when the value is there and greater than [other]. */
fun <T : Comparable<T>> T?.isGreaterThan(other: T): Boolean = this != null && this > other

/** True when the value is there and less than [other]. */
fun <T : Comparable<T>> T?.isLessThan(other: T): Boolean = this != null && this < other
