// Stand-in for the Triton player module (fq) over the Triton Digital player SDK, which is not served here: its
// bearers, config and providers only, so that PlayerBearerProvider compiles. PlayerType plays through EXO, so no
// Triton branch runs; these providers play nothing and report no event.
package fq

import android.os.Bundle
import lr.LocalBearer
import lr.PlayableService
import lr.PlayerProvider
import lr.ServiceSource
import lr.StreamBearer
import playback.PlayerEventListener

/** A bearer whose stream the SDK finds from its [settings]. */
interface TritonBearer {
    val settings: Bundle
}

class TritonStreamBearer(extras: Bundle) : StreamBearer(null, null), TritonBearer {
    override val settings: Bundle = extras
}

class TritonODBearer(val persistPlaybackPosition: Boolean, extras: Bundle) : StreamBearer(null, null), TritonBearer {
    override val settings: Bundle = extras
}

/** [settingsOf] gives the settings the SDK plays a bearer with. */
class TritonConfig(val settingsOf: ((TritonBearer) -> Bundle)? = null)

class TritonPlayerProvider(val config: TritonConfig) : PlayerProvider<TritonConfig, StreamBearer> {
    override fun play(bearer: StreamBearer, source: ServiceSource, service: PlayableService, positionMs: Long) {}
    override fun addPlayerEventListener(listener: PlayerEventListener) {}
    override fun pause() {}
    override fun resume() {}
}

class TritonLocalPlayerProvider(val config: TritonConfig) : PlayerProvider<TritonConfig, LocalBearer> {
    override fun play(bearer: LocalBearer, source: ServiceSource, service: PlayableService, positionMs: Long) {}
    override fun addPlayerEventListener(listener: PlayerEventListener) {}
    override fun pause() {}
    override fun resume() {}
}
