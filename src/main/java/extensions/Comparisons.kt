package extensions

/** False for null. */
fun <T : Comparable<T>> T?.isGreaterThan(other: T): Boolean = this != null && this > other
