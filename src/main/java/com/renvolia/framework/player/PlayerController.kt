package com.renvolia.framework.player

import app.core.PlayerBearerFactory
import com.renvolia.templateapp.core.od.ODItem
import com.renvolia.templateapp.core.startup.Startup
import content.SearchableItem
import lr.PlayableService
import lr.StreamBearer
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
    fun play(station: Startup.Station, advert: Startup.Advert?) =
        play(bearerFactory?.getHQIPBearerForStation(station, advert), SearchableItem.Config(), station)

    /** Plays the on-demand item's stream; nothing happens when it has none. */
    fun play(item: ODItem) {
        val source = item.sourceForService as? ServiceSource.StreamSource ?: return
        play(source.hqStream, source, item)
    }

    /** Plays on-demand [service] from [url] on the IP player; nothing happens when it has no bearer. */
    fun playOnDemand(service: PlayableService, url: String?, mimeType: String?, advert: Startup.Advert?) =
        play(bearerFactory?.getODIPBearerFor(url, mimeType, false, advert), SearchableItem.Config(), service)

    private fun play(bearer: StreamBearer?, source: ServiceSource, service: PlayableService) {
        val player = bearerFactory?.iPPlayerProvider ?: return
        if (bearer == null) return
        currentService = service
        player.addPlayerEventListener(forwarder)
        player.play(bearer, source, service, 0)
    }

    fun pause() {
        bearerFactory?.iPPlayerProvider?.pause()
    }

    fun resume() {
        bearerFactory?.iPPlayerProvider?.resume()
    }
}
