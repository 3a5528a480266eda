// Stand-in for play-services-location (fused location needs the device's Play services): request parameters.
package com.google.android.gms.location

class LocationRequest private constructor() {
    /**
     * No setter checks its value, whereas the library rejects a negative interval or non-positive
     * numUpdates.
     */
    var interval: Long = 3_600_000
    var fastestInterval: Long = 600_000
    var priority: Int = PRIORITY_BALANCED_POWER_ACCURACY
    var numUpdates: Int = Int.MAX_VALUE
    var smallestDisplacement: Float = 0f
    var expirationTime: Long = Long.MAX_VALUE
        private set

    fun setExpirationDuration(millis: Long) = apply { expirationTime = System.currentTimeMillis() + millis }

    override fun toString() = "LocationRequest(priority=$priority, interval=$interval, numUpdates=$numUpdates)"

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102
        const val PRIORITY_LOW_POWER = 104
        const val PRIORITY_NO_POWER = 105

        @JvmStatic fun create() = LocationRequest()
    }
}
