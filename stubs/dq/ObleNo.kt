// Stand-in for the ObleNo (AD_SWIZZ) player module (dq), whose SDK can't be had here: its config and provider only,
// so that PlayerBearerProvider compiles. PlayerType plays through EXO, so this branch doesn't run; were it picked,
// it would play through its config's localPlayerProvider, without the SDK's own ad insertion.
package dq

import lr.PlayableService
import lr.PlayerProvider
import lr.ServiceSource
import lr.StreamBearer
import playback.PlayerEventListener

class ObleNoConfig(
    val androidPlayerId: String = "",
    val androidInstallationId: String = "",
    val localPlayerProvider: PlayerProvider<*, StreamBearer>? = null,
    val meta: (() -> PlayableService?)? = null,
    val appName: String = "",
    val appVersion: (() -> String)? = null
) {
    companion object {
        val defaultConfig = ObleNoConfig()
    }
}

class ObleNoPlayerProvider(var config: ObleNoConfig) : PlayerProvider<ObleNoConfig, StreamBearer> {
    override fun play(bearer: StreamBearer, source: ServiceSource, service: PlayableService, positionMs: Long) {
        config.localPlayerProvider?.play(bearer, source, service, positionMs)
    }

    override fun addPlayerEventListener(listener: PlayerEventListener) {
        config.localPlayerProvider?.addPlayerEventListener(listener)
    }

    override fun pause() {
        config.localPlayerProvider?.pause()
    }

    override fun resume() {
        config.localPlayerProvider?.resume()
    }
}
