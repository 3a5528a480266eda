/*
 * Holds the single pending incoming deep link, turns it into playback, and builds shareable short
 * links for on-demand items and stations. parsePotentialDeeplink fills the shared deepLink field
 * from a launch intent, either directly or through Firebase Dynamic Links, and reports through
 * Callback. handleAnyDeepLinkPlayAction later consumes that field: it clears it, then either
 * starts the current station or resolves an on-demand item through AppCore. The two generate
 * methods check startup configuration and build a link with the same query keys the resolver
 * reads. They wrap it in a long dynamic link and ask Firebase to shorten it behind a progress
 * dialog, falling back to the long link.
 */
package app.deeplink

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import app.core.AppCore
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.renvolia.templateapp.core.od.ODItem
import com.renvolia.templateapp.core.startup.Startup
import appcontext.AppStateHolder
import common.R
import logging.Logger
import playback.ServiceSource
import ui.DialogHelper

object DeepLinkManager {
    /**
     * Query keys shared by link building and link reading, so a key changed on one side must
     * change on the other or shared links stop resolving.
     */
    const val QUERY_KEY_STATION_ID = "stationId"
    const val QUERY_KEY_FEATURE_ID = "featureId"
    const val QUERY_KEY_FEED_ID = "feedId"
    const val QUERY_KEY_ITEM_ID = "itemId"
    const val QUERY_KEY_SCHEDULE_SERIES_ID = "seriesId"
    const val QUERY_KEY_SCHEDULE_EPISODE_ID = "episode"

    /**
     * Written only through setLink and clearLink; handleAnyDeepLinkPlayAction reads it and clears
     * it so that a link is played at most once.
     */
    var deepLink: DeepLink? = null
        private set
    /**
     * Recomputed on every read from the current deepLink, so it becomes null as soon as the link
     * is cleared.
     */
    val deepLinkStationId get() = deepLink?.getQueryValueFor(QUERY_KEY_STATION_ID)

    /**
     * Fetched from AppCore on each access rather than cached, so the checks below always see the
     * current startup configuration.
     */
    val dynamicLink get() = AppCore.getDynamicLink()

    /**
     * True only when the dynamic link configuration exists and its domain prefix is non-empty; a
     * missing object or a null or empty prefix all give false.
     */
    fun dynamicLinkPopulated(): Boolean {
        dynamicLink?.domainPrefix?.let { prefix ->
            return prefix.isNotEmpty()
        }
        return false
    }

    interface PlayCallback {
        /**
         * Called once a deep link play action has been handled, with the on demand item if there is one
         */
        fun onPlay(playing: Boolean, playItem: ODItem? = null)
    }

    fun clearLink() {
        Logger.d(this, "clearLink()")
        deepLink = null
    }

    /**
     * A null uri clears the stored link just as clearLink does, but logs under a different
     * message.
     */
    fun setLink(uri: Uri?) {
        Logger.d(this, "setLink(${uri?.toString()})")
        deepLink = if (uri != null) {
            DeepLink(uri)
        } else {
            null
        }
    }

    fun hasLink(): Boolean {
        return deepLink != null
    }

    private fun getBaseUrl(): String? {
        return AppStateHolder.getInstance()?.appContext?.getString(R.string.dynamic_link_base_url)
    }

    private fun getDomainPrefix(): String? {
        return dynamicLink?.domainPrefix
    }

    /**
     * An empty fallback URL counts as absent, so the callers skip adding the ofl parameter instead
     * of adding an empty one.
     */
    private fun getFallbackUrl(): String? {
        return dynamicLink?.fallbackUrl?.takeIf { it.isNotEmpty() }
    }

    /**
     * Attempts to parse a play deep link out of the given [intent] and calls
     * [DeepLinkManager.Callback] upon success or failure
     */
    fun parsePotentialDeeplink(activity: Activity, intent: Intent, callback: Callback) {

        // The let block runs only when the intent carries data; an intent without data falls
        // through to the apply branch and reports failure.
        intent.data?.let { deepLinkUri ->
            val playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity)
            // Without usable Play Services the intent data is taken as the deep link directly
            if (
                playServicesStatus == ConnectionResult.SERVICE_MISSING ||
                playServicesStatus == ConnectionResult.SERVICE_DISABLED ||
                playServicesStatus == ConnectionResult.SERVICE_INVALID
            ) {
                // The link is stored synchronously here, so callback.onComplete(true) runs before
                // this method returns.
                setLink(deepLinkUri)
                callback.onComplete(true)
            } else {
                // Listeners are scoped to the activity, and the callback fires later from the Task
                // once Firebase has inspected the intent.
                FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(intent)
                    .addOnSuccessListener(activity) { pendingDynamicLinkData ->

                        val link: Uri? = if (pendingDynamicLinkData != null) {
                            // Get deep link from result (may be null if no link is found)
                            pendingDynamicLinkData.link
                        } else {
                            // With no pending dynamic link data the raw intent URI is used, so
                            // plain app links still become deep links.
                            deepLinkUri
                        }

                        // If Firebase returns data whose link is null, the previously stored
                        // deepLink is left unchanged, yet completion is still reported as
                        // successful.
                        link?.let { setLink(it) }
                        callback.onComplete(true)

                    }
                    .addOnFailureListener(activity, object : OnFailureListener {
                        override fun onFailure(e: Exception) {
                            Logger.w(this, e, "getDynamicLink:onFailure")
                            // Only a Firebase failure reports false; having no link at all still
                            // succeeds on the paths above.
                            callback.onComplete(false)
                        }
                    })
            }

        } ?: apply {
            callback.onComplete(false)
        }
    }

    /**
     * Given a [deepLink] callback will be called with on demand item to be played
     */
    fun resolveOdContentFromDeepLink(deepLink: DeepLink, callback: (ODItem?) -> Unit) {
        // The callback may run asynchronously once the feed has loaded, or at once with null when
        // an id is missing.
        Logger.i(this, "resolveOdContentFromDeepLink $deepLink")

        val stationId = deepLink.getQueryValueFor(QUERY_KEY_STATION_ID)
        val featureId = deepLink.getQueryValueFor(QUERY_KEY_FEATURE_ID)
        val feedId = deepLink.getQueryValueFor(QUERY_KEY_FEED_ID)
        val itemId = deepLink.getQueryValueFor(QUERY_KEY_ITEM_ID)

        // All four ids are required. For example, a link carrying stationId, featureId and feedId
        // but no itemId logs a warning and yields null without loading any feed.
        if (stationId != null && featureId != null && feedId != null && itemId != null) {
            AppCore.startODFeed(stationId, featureId, feedId,
                OnOdItemLoaded(
                    feedId,
                    itemId,
                    callback
                )
            )
        } else {
            Logger.w(this, "Invalid OD feed and/or item id, feedId = $feedId itemId = $itemId")
            callback(null)
        }
    }

    /**
     * Called by AppCore after startODFeed; it looks up the requested item among the loaded
     * on-demand items and invokes the callback exactly once.
     */
    private class OnOdItemLoaded(private val feedId: String, private val itemId: String, private val callback: (ODItem?) -> Unit) : AppCore.OnCompleteCallback {
        override fun onComplete(exception: Exception?) {
            // A load failure yields null without searching the items.
            if (exception != null) callback(null)
            else {
                // Scans every group of on-demand items, ignoring the group keys. The first item
                // whose feed id and guid both match is delivered, and the early return stops the
                // final null.
                for ((_, items) in AppCore.getAllOnDemandItems()) {
                    items.find {
                        it.feed.id == feedId && it.guid == itemId
                    }?.also {
                        callback(it)
                        return
                    }
                }

                callback(null)
            }
        }
    }

    /**
     * Reports onPlay(false) when there is no stored link or the link's action is not PLAY, and
     * leaves a non-play link stored.
     */
    fun handleAnyDeepLinkPlayAction(deepLinkPlayCallback: PlayCallback) {
        fun playStation() {
            clearLink()
            // The link is cleared before playback starts. onPlay(false) is reported here only when
            // there is no current station or play() yields null; otherwise this path makes no
            // onPlay call.
            AppCore.getCurrentStation()?.play() ?: deepLinkPlayCallback.onPlay(false)
        }

        if (deepLink == null) {
            deepLinkPlayCallback.onPlay(false)
            return
        }
        // The shadowing local gives a non-null snapshot of the stored link for the checks below.
        deepLink?.let { deepLink ->
            if (deepLink.getActionType() != ActionType.PLAY) {
                deepLinkPlayCallback.onPlay(false)
                return
            }
            Logger.i(deepLink, "Attempting to begin playback of deep link content")

            // Every content type other than ON_DEMAND is handled as a station link.
            if (deepLink.getContentType() == ContentType.ON_DEMAND) {
                // The link stays stored until resolution finishes, because it is cleared inside
                // the callback. Playing is reported as true only when an item was found.
                resolveOdContentFromDeepLink(deepLink) { odItem ->
                    clearLink()
                    deepLinkPlayCallback.onPlay(odItem != null, odItem)
                }
            } else {
                playStation()
            }
        }
    }

    /**
     * Generates a deep link based on an on demand item
     */
    fun generateOdDynamicLink(activity: Activity, item: ODItem, callback: LinkCallback) {
        val featureId = item.feature.id
        val feedId = item.feed.id
        val stationId = AppCore.getCurrentStation()?.stationId
        // A null or empty feature, feed or current-station id fails at once with no dialog and no
        // network call.
        if ((featureId == null || featureId.isEmpty()) ||
            (feedId == null || feedId.isEmpty()) ||
            (stationId == null || stationId.isEmpty())
        ) {
            callback.onComplete(false, null)
        } else {
            createOdShareLink(activity, stationId, featureId, feedId, item, callback)
        }
    }

    private fun createOdShareLink(activity: Activity, stationId: String, featureId: String, feedId: String, item: ODItem, callback: LinkCallback) {
        // Both preconditions are logged first and then checked together, so a broken configuration
        // and a missing guid are both reported before bailing out.
        if (!dynamicLinkPopulated()) {
            Logger.e(this, "Startup dynamic link object not incorrectly populated")
        }

        if (item.guid == null || item.guid!!.isEmpty()) {
            Logger.e(this, "ODItem guid is empty")
        }

        if (!dynamicLinkPopulated() || item.guid == null || item.guid!!.isEmpty()) {
            callback.onComplete(false, null)
            return
        }

        val iOSBundleID = AppCore.getIOSBundleId()
        val baseUrl = getBaseUrl()
        val domainPrefix = getDomainPrefix()

        if (iOSBundleID == null || iOSBundleID.isEmpty()) {
            Logger.e(this, "iOSBundleId is empty")
        }

        if (baseUrl == null || baseUrl.isEmpty()) {
            Logger.e(this, "baseUrl is empty")
        }

        if (domainPrefix == null || domainPrefix.isEmpty()) {
            Logger.e(this, "domainPrefix is empty")
        }

        // The same log-then-check pattern applies: every missing value is logged, then any one of
        // them makes the method report failure with a null link.
        if (
            iOSBundleID == null || iOSBundleID.isEmpty() ||
            baseUrl == null || baseUrl.isEmpty() ||
            domainPrefix == null || domainPrefix.isEmpty()
        ) {
            callback.onComplete(false, null)
            return
        }

        // Produces baseUrl/<content>/<action>?stationId=…&featureId=…&feedId=…&itemId=<guid>.
        // These keys must match the ones read back in resolveOdContentFromDeepLink.
        val builtLink = Uri
            .parse(baseUrl)
            .buildUpon()
            .appendEncodedPath(ContentType.ON_DEMAND.toString())
            .appendEncodedPath(ActionType.PLAY.toString())
            .appendQueryParameter(QUERY_KEY_STATION_ID, stationId)
            .appendQueryParameter(QUERY_KEY_FEATURE_ID, featureId)
            .appendQueryParameter(QUERY_KEY_FEED_ID, feedId)
            .appendQueryParameter(QUERY_KEY_ITEM_ID, item.guid)
            .build()

        // Building the long dynamic link is local; only the shortening call further down goes to
        // the network.
        val dynamicLink = FirebaseDynamicLinks.getInstance()
            .createDynamicLink()
            .setLink(builtLink)
            .setDomainUriPrefix(domainPrefix)
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder(activity.packageName).build()
            )
            .setIosParameters(
                DynamicLink.IosParameters.Builder(iOSBundleID).build()
            )
            .buildDynamicLink()

        // The ofl value is chosen in this order: the item's RSS link, then the HQ stream media URL
        // when the source is a StreamSource, then the configured fallback URL.
        var link = item.rssItem?.link
        if (link == null) {
            link = (item.sourceForService as? ServiceSource.StreamSource)?.hqStream?.mediaUrl ?: getFallbackUrl()
        }

        // When every candidate is null, the long link is emitted without an ofl parameter.
        val longDynamicLinkOutput = if (link != null) {
            dynamicLink.uri
                .buildUpon()
                .appendQueryParameter("ofl", link)
                .build()
                .toString()
        } else {
            dynamicLink.uri
                .buildUpon()
                .build()
                .toString()
        }

        // The dialog is shown before the asynchronous shortening, and onOdLinkShortened cancels it
        // first on every outcome.
        val progressDialog = DialogHelper.progressDialog(activity, "Processing...")
        progressDialog.show()

        FirebaseDynamicLinks.getInstance()
            .createDynamicLink()
            .setLongLink(Uri.parse(longDynamicLinkOutput))
            .buildShortDynamicLink()
            .addOnCompleteListener(activity) { task ->
                onOdLinkShortened(progressDialog, callback, this, longDynamicLinkOutput, task)
            }
    }

    /**
     * [logSource] is what the failure messages are logged under.
     */
    private fun onOdLinkShortened(progressDialog: Dialog, callback: LinkCallback, logSource: Any, longDynamicLinkOutput: String, task: Task<ShortDynamicLink>) {
        // Cancelled before any branch, so the dialog closes whether shortening succeeded or
        // failed.
        progressDialog.cancel()

        if (task.isSuccessful) {
            // Short link created
            val shortDynamicLink = task.result
            if (shortDynamicLink != null) {
                Logger.d(this, "Dynamic link successfully created")
                // A successful task whose shortLink is null logs nothing and falls through to the
                // long-link result below.
                shortDynamicLink.shortLink?.let {
                    callback.onComplete(true, it.toString())
                    return
                }
            } else {
                Logger.e(
                    logSource, "There was a problem generating the dynamic link, task result null")
            }
        } else {
            task.exception
                ?.let { e ->
                    Logger.e(
                        logSource,
                        e,
                        "There was a problem generating the dynamic link"
                    )
                }
                ?: Logger.e(logSource, "There was a problem generating the dynamic link")
        }

        // Something went wrong with the shortening of the link, do the best we can
        callback.onComplete(true, longDynamicLinkOutput)
    }

    /**
     * Generates a deep link based on station startup information
     */
    fun generateStationDynamicLink(activity: Activity, station: Startup.Station, callback: LinkCallback) {
        // Unlike the on-demand path, a missing dynamic link configuration returns before the iOS
        // bundle ID, base URL and domain prefix are read.
        if (!dynamicLinkPopulated()) {
            Logger.e(this, "Startup dynamic link object not incorrectly populated")
            callback.onComplete(false, null)
            return
        }

        val iOSBundleID = AppCore.getIOSBundleId()
        val baseUrl = getBaseUrl()
        val domainPrefix = getDomainPrefix()

        if (iOSBundleID == null || iOSBundleID.isEmpty()) {
            Logger.e(this, "iOSBundleId is empty")
        }

        if (baseUrl == null || baseUrl.isEmpty()) {
            Logger.e(this, "baseUrl is empty")
        }

        if (domainPrefix == null || domainPrefix.isEmpty()) {
            Logger.e(this, "domainPrefix is empty")
        }

        if (
            iOSBundleID == null || iOSBundleID.isEmpty() ||
            baseUrl == null || baseUrl.isEmpty() ||
            domainPrefix == null || domainPrefix.isEmpty()
        ) {
            callback.onComplete(false, null)
            return
        }

        // Build the link
        val builtLink = Uri
            .parse(baseUrl)
            .buildUpon()
            .appendEncodedPath(ContentType.STATION.toString())
            .appendEncodedPath(ActionType.PLAY.toString())
            .appendQueryParameter(QUERY_KEY_STATION_ID, station.stationId)
            .build()

        val dynamicLink = FirebaseDynamicLinks.getInstance()
            .createDynamicLink()
            .setLink(builtLink)
            .setDomainUriPrefix(domainPrefix)
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder(activity.packageName).build()
            )
            .setIosParameters(
                DynamicLink.IosParameters.Builder(iOSBundleID).build()
            )
            .buildDynamicLink()

        // The station's HQ stream takes precedence, and the configured fallback URL is used only
        // when it is null.
        var link = station.hQStream
        if (link == null) {
            link = getFallbackUrl()
        }

        val longDynamicLinkOutput = if (link != null) {
            dynamicLink.uri
                .buildUpon()
                .appendQueryParameter("ofl", link)
                .build()
                .toString()
        } else {
            dynamicLink.uri
                .buildUpon()
                .build()
                .toString()
        }

        val progressDialog = DialogHelper.progressDialog(activity, "Processing...")
        progressDialog.show()

        // The listener is scoped to the activity, so the progress dialog is cancelled from
        // onStationLinkShortened when the task completes.
        FirebaseDynamicLinks.getInstance()
            .createDynamicLink()
            .setLongLink(Uri.parse(longDynamicLinkOutput))
            .buildShortDynamicLink()
            .addOnCompleteListener(activity) { task ->
                onStationLinkShortened(progressDialog, callback, this, longDynamicLinkOutput, task)
            }
    }

    /**
     * Mirrors onOdLinkShortened: it delivers the short link when present and otherwise returns the
     * long link with success true.
     */
    private fun onStationLinkShortened(progressDialog: Dialog, callback: LinkCallback, logSource: Any, longDynamicLinkOutput: String, task: Task<ShortDynamicLink>) {
        progressDialog.cancel()

        if (task.isSuccessful) {
            // Short link created
            val shortDynamicLink = task.result
            if (shortDynamicLink != null) {
                Logger.d(this, "Dynamic link successfully created")
                shortDynamicLink.shortLink?.let {
                    callback.onComplete(true, it.toString())
                    return
                }
            } else {
                Logger.e(
                    logSource, "There was a problem generating the dynamic link, task result null")
            }
        } else {
            task.exception
                ?.let { e ->
                    Logger.e(
                        logSource,
                        e,
                        "There was a problem generating the dynamic link"
                    )
                }
                ?: Logger.e(logSource, "There was a problem generating the dynamic link")
        }

        // Something went wrong with the shortening of the link, do the best we can
        callback.onComplete(true, longDynamicLinkOutput)
    }

    /**
     * success is false with a null link when preconditions fail; otherwise it is true with either
     * the short link or the long link.
     */
    interface LinkCallback {
        fun onComplete(success: Boolean, link: String?)
    }

    /**
     * false is reported when the intent has no data or Firebase fails; true means parsing
     * finished, whether or not a link was stored.
     */
    interface Callback {
        fun onComplete(success: Boolean)
    }

}
