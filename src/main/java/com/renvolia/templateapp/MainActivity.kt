/*
 * Shows the main layout and plays what a deep link names, both at launch and on every later
 * intent. It also passes activity results and key events on to app-wide handlers.
 */
package com.renvolia.templateapp

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import app.core.AppCore
import app.deeplink.DeepLinkManager
import com.renvolia.framework.player.PlayerController
import com.renvolia.templateapp.core.od.ODItem
import keyevents.KeyEventHub

class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        openDeepLink(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so a later getIntent returns this link, not the launch one.
        setIntent(intent)
        openDeepLink(intent)
    }

    /** Makes the station a link names current and plays what it names: the station, or its on-demand item. */
    private fun openDeepLink(intent: Intent) {
        DeepLinkManager.parsePotentialDeeplink(this, intent, object : DeepLinkManager.Callback {
            override fun onComplete(success: Boolean) {
                // A failed parse or an intent with no link changes nothing.
                if (!success || !DeepLinkManager.hasLink()) return
                // An unknown station id leaves the current station as it was.
                AppCore.getStation(DeepLinkManager.deepLinkStationId)?.let { AppCore.setCurrentStation(it) }
                DeepLinkManager.handleAnyDeepLinkPlayAction(object : DeepLinkManager.PlayCallback {
                    override fun onPlay(playing: Boolean, playItem: ODItem?) {
                        // Only an on-demand item is played here; the playing flag is not read.
                        playItem?.let { PlayerController.play(it) }
                    }
                })
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (application as TemplateApplication).lifecycleManager.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The hub sees each key event first, then normal dispatch decides whether it is consumed.
        KeyEventHub.onKeyEvent(event)
        return super.dispatchKeyEvent(event)
    }
}
