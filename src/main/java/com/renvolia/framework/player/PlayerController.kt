package com.renvolia.framework.player

import app.core.PlayerBearerFactory
import com.renvolia.templateapp.core.startup.Startup
import content.SearchableItem
import lr.PlayableService
import playback.PlayerEventListener

/** Plays the app's services through the players of its bearer factory and passes their events on. */
object PlayerController {
    /** Set at the app's start. */
    var bearerFactory: PlayerBearerFactory? = null

    private var currentService: PlayableService? = null
    private val listeners = mutableListOf<PlayerEventListener>()
    private val forwarder = PlayerEventListener { evt -> listeners.toList().forEach { it.playerEventReceived(evt) } }

    fun getCurrentService(): PlayableService? = currentService

    fun addPlayerEventListener(listener: PlayerEventListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    /** Plays the station's HQ stream on the IP player; nothing happens when it has no bearer. */
    fun play(station: Startup.Station, advert: Startup.Advert?) {
        val factory = bearerFactory ?: return
        val player = factory.iPPlayerProvider ?: return
        val bearer = factory.getHQIPBearerForStation(station, advert) ?: return
        currentService = station
        player.addPlayerEventListener(forwarder)
        player.play(bearer, SearchableItem.Config(), station, 0)
    }

    /** Plays on-demand [service] from [url] on the IP player; nothing happens when it has no bearer. */
    fun playOnDemand(service: PlayableService, url: String?, mimeType: String?, advert: Startup.Advert?) {
        val factory = bearerFactory ?: return
        val player = factory.iPPlayerProvider ?: return
        val bearer = factory.getODIPBearerFor(url, mimeType, false, advert) ?: return
        currentService = service
        player.addPlayerEventListener(forwarder)
        player.play(bearer, SearchableItem.Config(), service, 0)
    }

    fun pause() {
        bearerFactory?.iPPlayerProvider?.pause()
    }

    fun resume() {
        bearerFactory?.iPPlayerProvider?.resume()
    }
}
