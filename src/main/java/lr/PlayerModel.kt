package lr

import playback.PlayerEventListener

/** The player model of the `playback` package, under the names the player modules use. */
typealias StreamBearer = playback.StreamBearer
typealias LocalBearer = playback.UriBearer
typealias PlayableService = playback.PlayableService
typealias ServiceSource = playback.ServiceSource

/** A player for bearers of type [B], set up by its config [C]. */
interface PlayerProvider<C, B> {
    /** Plays [bearer] of [service] from [positionMs]; the player's events go to the listeners. */
    fun play(bearer: B, source: ServiceSource, service: PlayableService, positionMs: Long)

    fun addPlayerEventListener(listener: PlayerEventListener)

    fun pause()

    /** Plays on where [pause] stopped. */
    fun resume()
}
