package location

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.location.Location
import android.os.Bundle
import android.os.Looper

import lifecycle.LifecycleCallbacks

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.tasks.CancellationTokenSource

import logging.Logger

import permissions.PermissionUtils

import provider.BaseLocationProvider
import provider.LocationEvent
import provider.LocationListener
import provider.LocationRequestInfo
import provider.ProviderListener
import provider.RequestType

/**
 * Serves LocationRequestInfo requests through the Play Services fused client and reports every
 * outcome by dispatching LocationEvent objects to the registered listeners. requestLocation is the
 * entry point: it checks Play Services, creates the client, cancels any earlier request, stores
 * the new one, and then either checks device settings through an Activity or dispatches directly.
 * As a LifecycleCallbacks it also receives the settings dialog result and replays the stored
 * request.
 */
class FusedLocationProvider(config: ProviderConfig) :
    BaseLocationProvider<ProviderConfig>(), LifecycleCallbacks {

    override var config: ProviderConfig = config

    // Fused location providers
    private var fusedClient: FusedLocationProviderClient? = null
    /**
     * Receives not-supported and pause/resume signals, separate from location listeners; until
     * setLocationProviderListener is called it is null and those signals are skipped.
     */
    private var providerListener: ProviderListener? = null
    /**
     * Source for the one-shot getCurrentLocation call; clearPendingRequest cancels it so an
     * in-flight request is abandoned when a new request starts or cancelRequest runs.
     */
    private var tokenSource: CancellationTokenSource? = null
    /**
     * Last request passed to requestLocation, kept so onActivityResult can replay it after the
     * settings dialog closes.
     */
    private var pendingRequest: LocationRequestInfo? = null

    // Track listeners
    private val listeners = mutableListOf<LocationListener>()

    /**
     * One shared instance is used by both startLocationUpdates and clearPendingRequest, because
     * removeLocationUpdates matches the callback object that was registered.
     */
    private val locationCallback = LocationResultCallback()

    /**
     * Receives results from requestLocationUpdates; being inner gives it access to the provider's
     * notify methods.
     */
    inner class LocationResultCallback : LocationCallback() {

        override fun onLocationResult(result: LocationResult) {
            Logger.d(this, "locations :- ${result.locations}")
            // Only the newest fix of a batch is reported, so a batch of three locations yields one
            // UPDATED event carrying the third; a null lastLocation becomes a REQUEST_FAILED
            // event.
            result.lastLocation?.let { notifyLocationUpdated(it) }
                ?: notifyFailure(false, Exception("Location returned is null"))
        }

        // Availability changes are only logged and produce no event.
        override fun onLocationAvailability(availability: LocationAvailability) {
            Logger.d(this, "Location available :- ${availability.isLocationAvailable}")
        }
    }

    /**
     * One-shot fix bounded by the request priority; the lint suppression relies on the
     * coarse-permission check at the top of the method.
     */
    @SuppressLint("MissingPermission")
    private fun requestCurrentLocation(request: LocationRequest, context: Context) {
        Logger.d(this, "getCurrentLocation")
        if (!PermissionUtils.hasCoarseLocationPermission(context)) {
            notifyFailure(false, Exception("App must have at least coarse location permission"))
            return
        }
        // The new source is stored before the call so clearPendingRequest can cancel this
        // particular request.
        CancellationTokenSource().apply {
            tokenSource = this
            // The elvis branch runs whenever the let block yields null, which also happens when
            // fusedClient is null, not only when the token is null.
            token?.let { cancelToken ->
                fusedClient?.getCurrentLocation(request.priority, cancelToken)
                    ?.addOnCompleteListener { task ->
                        var location: Location? = null
                        try {
                            // getResult rethrows an ApiException from the task, and throws as well
                            // when the task was cancelled or failed otherwise. It is logged here,
                            // and the failure path below then reports task.exception.
                            location = task.getResult(ApiException::class.java)
                        } catch (e: Exception) {
                            Logger.w(this@FusedLocationProvider, e, "API error occurred performing getCurrentLocation")
                        }
                        // A successful task can still carry a null location when no fix is
                        // available; it then takes the failure path with a null task.exception, so
                        // the bundle's message is null.
                        if (task.isSuccessful && location != null) {
                            notifyLocationUpdated(location)
                        } else {
                            // isCanceled is true when clearPendingRequest cancelled the token,
                            // letting listeners tell cancellation apart from errors.
                            notifyFailure(task.isCanceled, task.exception)
                        }
                    }

            } ?: notifyFailure(false, Exception("Cancellation token is null"))
        }
    }

    /**
     * Reads the cached last location; no token is involved, so clearPendingRequest cannot stop
     * this call once started.
     */
    @SuppressLint("MissingPermission")
    private fun requestLastKnownLocation(context: Context) {
        Logger.d(this, "getLastKnownLocation")
        if (!PermissionUtils.hasCoarseLocationPermission(context)) {
            notifyFailure(false, Exception("App must have at least coarse location permission"))
            return
        }
        fusedClient?.lastLocation?.addOnCompleteListener { task ->
            val location = if (task.isSuccessful) task.result else null
            if (task.isSuccessful && location != null) {
                notifyLocationUpdated(location)
            } else {
                notifyFailure(task.isCanceled, task.exception)
            }
        }
    }

    /**
     * Called from requestLocation only with non-SUCCESS codes; status codes not listed here
     * produce no event or callback.
     */
    private fun handlePlayServicesStatus(status: Int) {
        when (status) {
            ConnectionResult.SUCCESS -> {
                // Available: nothing to report
            }
            ConnectionResult.SERVICE_DISABLED,
            ConnectionResult.SERVICE_MISSING,
            ConnectionResult.SERVICE_INVALID -> {
                // Report the provider as not supported
                providerListener?.onProviderNotSupported(this)
            }
            ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> {
                notifyFailure(false, Exception("Google services out of date"))
            }
        }

    }

    /**
     * The client is created once and reused, but the lifecycle callback registration runs on every
     * call, not only when the client is created.
     */
    private fun initLocationClient(context: Context) {
        if (fusedClient == null)
            fusedClient = LocationServices.getFusedLocationProviderClient(context)

        config.lifecycleManager?.apply {
            addActivityLifeCycleCallback(this@FusedLocationProvider)
        }

    }

    /**
     * Delivers to listeners in registration order on the calling thread.
     */
    private fun dispatchEvent(event: LocationEvent) {
        listeners.forEach { listener ->
            listener.locationEventReceived(event)
        }
    }

    /**
     * Only the exception's message is put in the bundle under gs_exception, so its type is not
     * passed on; a null exception gives a null string.
     */
    private fun notifyFailure(wasCanceled: Boolean, e: Exception?) {
        val bundle = Bundle().apply {
            putBoolean("gs_was_canceled", wasCanceled)
            putString("gs_exception", e?.message)
        }
        dispatchEvent(
            LocationEvent(
                this@FusedLocationProvider,
                LocationEvent.EventType.REQUEST_FAILED,
                bundle = bundle
            )
        )
    }

    /**
     * Sent by dispatchRequest before any provider call, so REQUEST_STARTED precedes UPDATED or
     * REQUEST_FAILED for that request; dispatchRequestWithActivity's last-known branch does not
     * send it.
     */
    private fun notifyRequestStarted() {
        dispatchEvent(
            LocationEvent(
                this@FusedLocationProvider,
                LocationEvent.EventType.REQUEST_STARTED
            )
        )
    }

    private fun notifyLocationUpdated(location: Location) {
        dispatchEvent(
            LocationEvent(
                this@FusedLocationProvider,
                LocationEvent.EventType.UPDATED,
                location = location
            )
        )
    }

    /**
     * Stops the update stream and cancels an unfinished one-shot token; cancel is skipped if it
     * was already requested, and the reference is dropped either way.
     */
    private fun clearPendingRequest() {
        fusedClient?.removeLocationUpdates(locationCallback)
        val source = tokenSource
        if (source != null && !source.token.isCancellationRequested) {
            source.cancel()
        }
        tokenSource = null
    }

    /**
     * Chooses the client call by type. CURRENT_LOCATION with numberOfRequests 1 uses
     * getCurrentLocation; a count of 3 starts updates capped at three by buildLocationRequest, and
     * 0 starts updates with no count cap. TRACK_LOCATION ignores the count.
     */
    private fun dispatchRequest(context: Context, info: LocationRequestInfo) {
        notifyRequestStarted()
        when (info.type) {
            RequestType.LAST_KNOWN_LOCATION -> requestLastKnownLocation(context)
            RequestType.CURRENT_LOCATION -> {
                buildLocationRequest(info)?.apply {
                    if (info.numberOfRequests == 1) requestCurrentLocation(this, context)
                    else startLocationUpdates(context, this)
                }
            }
            // Track location with request parameters
            RequestType.TRACK_LOCATION -> {
                buildLocationRequest(info)?.let { locationRequest ->
                    startLocationUpdates(
                        context,
                        locationRequest
                    )
                }
            }
            else -> notifyFailure(false, Exception("Unsupported request"))
        }
    }

    /**
     * CURRENT_LOCATION and TRACK_LOCATION go through the settings check, whose success path calls
     * dispatchRequest; the last-known branch skips the check.
     */
    private fun dispatchRequestWithActivity(
        context: Context,
        info: LocationRequestInfo,
        activity: Activity
    ) {
        when (info.type) {
            RequestType.LAST_KNOWN_LOCATION -> requestLastKnownLocation(context)
            RequestType.CURRENT_LOCATION, RequestType.TRACK_LOCATION -> checkSettingsAndRequest(
                info,
                activity
            )
            else -> notifyFailure(false, Exception("Unsupported request"))
        }
    }

    /**
     * Context comes from AppContextHolder, not the Activity; when it yields null, callers do
     * nothing and no event is sent.
     */
    private fun currentContext(): Context? {
        return AppContextHolder.context.get()
    }

    /**
     * Reads each option from providerRequestParameters with a default. With an empty bundle the
     * request gets interval 30000 ms, fastest interval 10000 ms, balanced priority, no expiration,
     * no count cap when numberOfRequests is 0, and a 1000 m minimum displacement.
     */
    private fun buildLocationRequest(info: LocationRequestInfo): LocationRequest? {
        val durationMillis = info.providerRequestParameters
            .getLong(EXTRA_GS_PARAM_EXPIRY_DURATION_MS, DEFAULT_EXPIRY_DURATION_MS)
        val numUpdates: Int = info.numberOfRequests
        val locationRequest: LocationRequest = LocationRequest.create()
        locationRequest.interval = info.providerRequestParameters.getLong(
            EXTRA_GS_PARAM_INTERVAL_MS,
            DEFAULT_INTERVAL_MS
        )
        locationRequest.fastestInterval = info.providerRequestParameters.getLong(
            EXTRA_GS_PARAM_FASTEST_INTERVAL_MS,
            DEFAULT_FASTEST_INTERVAL_MS
        )
        locationRequest.priority = info.providerRequestParameters.getInt(
            EXTRA_GS_PARAM_PRIORITY,
            DEFAULT_PRIORITY
        )
        // Only positive durations are applied, so the default -1 or 0 leaves the request without
        // expiration.
        if (durationMillis > 0) {
            locationRequest.setExpirationDuration(durationMillis)
        }
        // Tracking requests never get a count cap and run until cancelRequest or the next request
        // clears them.
        if (numUpdates > 0 && info.type != RequestType.TRACK_LOCATION) {
            locationRequest.numUpdates = numUpdates
        }
        // With the default, updates arrive only after the device moves about a kilometre, whatever
        // the interval.
        locationRequest.smallestDisplacement = info.providerRequestParameters.getFloat(
            EXTRA_GS_PARAM_MIN_DISPLACEMENT_METERS,
            DEFAULT_MIN_DISPLACEMENT_METERS
        )
        return locationRequest
    }

    /**
     * Asks the settings client whether device settings satisfy the built request. On success the
     * request is dispatched; a resolvable failure pauses via providerListener and shows the system
     * dialog, whose result returns to onActivityResult under REQUEST_CHECK_SETTINGS; other
     * failures are reported as they are.
     */
    private fun checkSettingsAndRequest(info: LocationRequestInfo, activity: Activity) {
        Logger.d(this, "checkSettingsAndGetCurrentLocation request :$info")
        buildLocationRequest(info)?.let { locationRequest ->
            LocationServices.getSettingsClient(activity)
                .checkLocationSettings(
                    LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest)
                        .build()
                )
                .addOnSuccessListener {
                    currentContext()?.let { context ->
                        dispatchRequest(context, info)
                    }
                }
                .addOnFailureListener {
                    if (it is ResolvableApiException) {
                        try {
                            // Signalled before the dialog opens; onActivityResult sends
                            // onResumeRequest to pair with it.
                            providerListener?.onPauseRequest()
                            it.startResolutionForResult(activity,
                                REQUEST_CHECK_SETTINGS
                            )
                        } catch (exception: IntentSender.SendIntentException) {
                            Logger.e(
                                locationRequest,
                                exception,
                                "Could not resolve location settings issue"
                            )
                            // The send failure is logged with its cause, and listeners receive
                            // only a fixed message.
                            notifyFailure(
                                false,
                                Exception("Could not resolve location settings issue")
                            )
                        }
                    } else {
                        notifyFailure(false, it)
                    }
                }
        }
    }

    /**
     * Handles only REQUEST_CHECK_SETTINGS. Every result code ends in the same replay of
     * pendingRequest, and the code only changes the log line; the replay goes through
     * dispatchRequest, so the settings check and dialog are not repeated.
     */
    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            providerListener?.onResumeRequest()
            when (resultCode) {
                Activity.RESULT_OK -> {
                    Logger.d(
                        this,
                        "settings request successful"
                    )
                }
                Activity.RESULT_CANCELED -> {
                    Logger.i(
                        this,
                        "User settings change request canceled"
                    )
                }
            }
            // Perform pending request
            pendingRequest?.let { request ->
                currentContext()?.let { dispatchRequest(it, request) }
            }
        }
    }

    /**
     * Keeps at most one update stream by removing the shared callback before registering it again;
     * results are delivered on the main looper.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates(context: Context, request: LocationRequest) {
        Logger.d(this, "getCurrentLocation request :$request")
        if (!PermissionUtils.hasCoarseLocationPermission(context)) {
            notifyFailure(false, Exception("App must have at least coarse location permission"))
            return
        }
        try {
            // Remove previous request updates if any
            fusedClient?.removeLocationUpdates(locationCallback)
            // An IllegalStateException from either client call is reported as a REQUEST_FAILED
            // event instead of propagating.
            fusedClient?.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
        } catch (e: IllegalStateException) {
            // Report the failure to listeners
            notifyFailure(false, e)
        }
    }

    /**
     * Duplicates are detected with equals through contains, so one listener is notified once per
     * event.
     */
    override fun addLocationListener(listener: LocationListener) {
        if (listeners.contains(listener)) {
            return
        }
        listeners.add(listener)
    }

    override fun cancelRequest() {
        clearPendingRequest()
    }

    /**
     * Listeners are cleared and the client dropped; a later requestLocation recreates the client
     * in initLocationClient, but listeners must be added again.
     */
    override fun cleanUp() {
        listeners.clear()
        cancelRequest()
        fusedClient = null
    }

    override fun removeLocationListener(listener: LocationListener) {
        listeners.remove(listener)
    }

    /**
     * Entry point. A null context makes it do nothing; when Play Services is unavailable it
     * reports through handlePlayServicesStatus and returns before creating the client. Otherwise
     * the earlier request is cleared before the new one is stored and dispatched.
     */
    override fun requestLocation(request: LocationRequestInfo, activity: Activity?) {
        currentContext()?.let { context ->
            val resultCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context)
            if (resultCode != ConnectionResult.SUCCESS) {
                handlePlayServicesStatus(resultCode)
                return
            }
            // Initialize if not already
            initLocationClient(context)
            // Cancel previous request if any
            clearPendingRequest()
            // Store request
            pendingRequest = request
            if (activity != null) {
                dispatchRequestWithActivity(context, request, activity)
            } else {
                dispatchRequest(context, request)
            }
        }
    }

    /**
     * Replaces any earlier provider listener; only one is kept.
     */
    override fun setLocationProviderListener(listener: ProviderListener) {
        providerListener = listener
    }

    companion object {
        // Default fastest update interval 10 seconds
        const val DEFAULT_FASTEST_INTERVAL_MS: Long = 10 * 1000

        // Default time to get location using setInterval request 30 seconds
        const val DEFAULT_INTERVAL_MS: Long = 30 * 1000

        // Default expiry duration, -1 means the request does not expire
        const val DEFAULT_EXPIRY_DURATION_MS = -1L

        // Default min distance in meters before update 1 kilometer
        const val DEFAULT_MIN_DISPLACEMENT_METERS = 1000f

        // Balanced power accuracy by default
        const val DEFAULT_PRIORITY = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY

        // Request Check location settings resolution code
        const val REQUEST_CHECK_SETTINGS = 456

        /**
         * Bundle keys read by buildLocationRequest from providerRequestParameters; the interval
         * values are read as Long milliseconds.
         */
        const val EXTRA_GS_PARAM_INTERVAL_MS = "gs_interval_ms"

        const val EXTRA_GS_PARAM_FASTEST_INTERVAL_MS = "gs_fastest_interval_ms"

        // Expiry of GPS Request in millis
        const val EXTRA_GS_PARAM_EXPIRY_DURATION_MS = "gs_expiry_duration_ms"

        // Min displacement distance before getting updated location
        const val EXTRA_GS_PARAM_MIN_DISPLACEMENT_METERS = "gs_min_displacement_meters"

        /**
         * Read with getInt, so the value must be an Int priority constant from LocationRequest.
         */
        const val EXTRA_GS_PARAM_PRIORITY = "gs_priority"
    }
}
