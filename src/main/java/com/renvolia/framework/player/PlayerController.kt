package com.renvolia.framework.player

import app.core.PlayerBearerFactory
import com.renvolia.templateapp.core.od.ODItem
import com.renvolia.templateapp.core.startup.Startup
import content.SearchableItem
import lr.PlayableService
import playback.PlayerEventListener
import playback.ServiceSource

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

    /** Plays the on-demand item's stream; nothing happens when it has none. */
    fun play(item: ODItem) {
        val player = bearerFactory?.iPPlayerProvider ?: return
        val source = item.sourceForService as? ServiceSource.StreamSource ?: return
        val bearer = source.theHqStream ?: return
        currentService = item
        player.addPlayerEventListener(forwarder)
        player.play(bearer, source, item, 0)
    }
}
