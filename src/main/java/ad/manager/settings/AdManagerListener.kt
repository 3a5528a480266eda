/*
 * Receives an AdManager's events and errors, with the manager passed in each call.
 */
package ad.manager.settings

import adbase.Ad
import adbase.AdEvent2

interface AdManagerListener {
    fun onEventReceived(adManager: AdManager, event: AdEvent2?)
    fun onEventErrorReceived(adManager: AdManager, ad: Ad?, error: Error)
}
