package provider

import android.app.Activity
import android.location.Location
import android.os.Bundle

enum class RequestType { LAST_KNOWN_LOCATION, CURRENT_LOCATION, TRACK_LOCATION }

/**
 * One location request: its type, how many fixes are wanted (1 = one shot) and the provider's own
 * parameters (see the EXTRA_ keys of each provider).
 */
data class LocationRequestInfo(
    val type: RequestType,
    val numberOfRequests: Int = 1,
    val providerRequestParameters: Bundle = Bundle()
)

class LocationEvent(
    val provider: BaseLocationProvider<*>,
    val type: EventType,
    val location: Location? = null,
    val bundle: Bundle? = null
) {
    enum class EventType { REQUEST_STARTED, UPDATED, REQUEST_FAILED }
}

fun interface LocationListener {
    fun locationEventReceived(event: LocationEvent)
}

/** Hears about the provider itself: unusable, or a request paused while the user is asked. */
interface ProviderListener {
    fun onProviderNotSupported(provider: BaseLocationProvider<*>)
    fun onPauseRequest()
    fun onResumeRequest()
}

abstract class BaseLocationProvider<T> {
    abstract var config: T
    abstract fun requestLocation(request: LocationRequestInfo, activity: Activity?)
    abstract fun cancelRequest()
    abstract fun cleanUp()
    abstract fun addLocationListener(listener: LocationListener)
    abstract fun removeLocationListener(listener: LocationListener)
    abstract fun setLocationProviderListener(listener: ProviderListener)
}
