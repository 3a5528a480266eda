package app.viewmodel.player

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.renvolia.framework.player.PlayerController
import lr.PlayableService
import playback.PlayerEvent
import playback.PlayerEvent.PlaybackState

/**
 * The player side of an [item] a row shows: its playback state as the player reports it (STOPPED while another
 * service is the player's), its [progress] in percent, and play/pause from the row; [play] starts it on the player.
 */
class PlayableItemVM(private val item: PlayableService, progress: Int, private val play: () -> Unit) {
    val playerState: LiveData<PlaybackState> =
        current.map { (service, state) -> if (service === item) state else PlaybackState.STOPPED }

    val progress: LiveData<Int> = MutableLiveData(progress)

    /** Pauses the item while it plays or buffers, plays on where it was paused, else starts it. */
    fun onPlaybackToggle() {
        val (service, state) = current.value!!
        when {
            service !== item -> play()
            state == PlaybackState.PLAYING || state == PlaybackState.BUFFERING -> PlayerController.pause()
            state == PlaybackState.PAUSED -> PlayerController.resume()
            else -> play()
        }
    }

    private companion object {
        /** The player's current service with the playback state it last reported. */
        val current = MutableLiveData<Pair<PlayableService?, PlaybackState>>(null to PlaybackState.STOPPED)

        init {
            PlayerController.addPlayerEventListener { evt ->
                if (evt.event == PlayerEvent.PlayerEventType.PLAYBACK) {
                    current.postValue(PlayerController.getCurrentService() to (evt.playbackState ?: PlaybackState.UNKNOWN))
                }
            }
        }
    }
}
