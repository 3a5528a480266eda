/*
 * Opens a navigation app for an ad action. start() turns the action's NavigateParams into an
 * ACTION_VIEW geo intent, preferring a free-text query over coordinates, and passes it to
 * launch(). launch() checks which installed app would take the intent. Any of the six listed
 * packages reports STARTED; any other result swaps in the fallback URI when one is given. Each run
 * of start() ends by logging the finish to the weakly held listener.
 */
package action

import ads.core.AdSdkCore
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.NavigateParams
import java.lang.ref.WeakReference

class NavigateAction(override val actionTypeData: ActionTypeData) : Action {
    override var listener: WeakReference<ActionListener>? = null

    override fun start() {
        val params = actionTypeData.params as? NavigateParams
        var intent: Intent? = null
        // Stays false when params are missing, or when the query is null and either coordinate is
        // null. That case reports ERROR and nothing is launched.
        var intentBuilt = false

        try {
            if (params != null) {
                val query = params.query
                if (query != null) {
                    intent = buildIntent(query, params.navigationApp)
                    intentBuilt = true
                } else if (params.latitude != null && params.longitude != null) {
                    intent = buildGeoIntent(params)
                    intentBuilt = true
                }
            }
            if (!intentBuilt) {
                listener?.get()?.actionTrackEvent(this, ActionState.ERROR)
            }
            intent?.let {
                launch(it, params?.fallbackUri)
            }
        } finally {
            // In finally, so the finish is logged even when building or launching the intent
            // throws.
            listener?.get()?.logActionDidFinish(this)
        }
    }

    private fun launch(intent: Intent, fallbackUri: String?) {
        // With no application context, nothing is launched and no error event is sent, though
        // start() still logs the finish.
        AdSdkCore.applicationContext?.let {
            val componentResolved = intent.resolveActivity(it.packageManager)
            // A null package, meaning nothing resolves, lands in the else branch, as does any app
            // outside the six listed.
            when (componentResolved?.packageName) {
                OSMAND_APP_PACKAGE,
                WAZE_APP_PACKAGE,
                GOOGLE_MAPS_APP_PACKAGE,
                IGO_APP_PACKAGE,
                SYGIC_APP_PACKAGE,
                HERE_MAPS_APP_PACKAGE -> listener?.get()?.actionTrackEvent(this, ActionState.STARTED)
                else -> {
                    // If fallback uri was provided, set it as the data.
                    fallbackUri?.let { uri ->
                        intent.data = Uri.parse(uri)
                        // Clearing the package lets any app that handles the fallback URI take it,
                        // not only the app picked from navigationApp.
                        intent.setPackage(null)
                        // State that a fallback happened
                        listener?.get()?.actionTrackEvent(this, ActionState.FALLBACK)
                    }
                }
            }
            // Required because the activity is started from the application context rather than
            // from an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                it.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No installed app takes the intent.
                listener?.get()?.actionTrackEvent(this, ActionState.ERROR)
            }
        }
    }

    companion object {
        const val SYGIC_APP_PACKAGE = "com.sygic.aura"
        const val OSMAND_APP_PACKAGE = "net.osmand"
        const val WAZE_APP_PACKAGE = "com.waze"
        const val GOOGLE_MAPS_APP_PACKAGE = "com.google.android.apps.maps"
        const val IGO_APP_PACKAGE = "com.nng.igo.primong.igoworld"
        const val HERE_MAPS_APP_PACKAGE = "com.here.app.maps"

        /**
         * An unknown or null key gives null. The intent is then left unpinned, so the system picks
         * any app that handles geo URIs.
         */
        private fun resolvePackage(navigationApp: String?): String? {
            return when (navigationApp) {
                "osm"   -> OSMAND_APP_PACKAGE
                "sygic" -> SYGIC_APP_PACKAGE
                "waze"  -> WAZE_APP_PACKAGE
                "gmaps" -> GOOGLE_MAPS_APP_PACKAGE
                "igo"   -> IGO_APP_PACKAGE
                "here"  -> HERE_MAPS_APP_PACKAGE
                else    -> null
            }
        }

        private fun buildIntent(query: String, navigationApp: String?): Intent {
            val intent = when {
                // A query that already holds "geo:" is passed through as is. Otherwise "coffee"
                // becomes "geo:0,0?q=coffee", and "A & B" becomes "geo:0,0?q=A%20%26%20B".
                query.contains("geo:") -> Intent(Intent.ACTION_VIEW, Uri.parse(query))
                else -> Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=${Uri.encode(query)}"))
            }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setPackage(resolvePackage(navigationApp))
            return intent
        }

        private fun buildGeoIntent(params: NavigateParams): Intent {
            // Latitude 48.1, longitude 11.5 and label "Main St" give
            // "geo:0,0?q=48.1,11.5(Main%20St)".
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=${params.latitude},${params.longitude}(${Uri.encode(params.label)})")
            )
            intent.setPackage(resolvePackage(params.navigationApp))
            return intent
        }
    }
}
