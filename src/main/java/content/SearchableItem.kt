package content

import playback.PlayableService
import playback.ServiceSource
import playback.SourceType

/** A content item found by search; the player's default when no service is set. */
open class SearchableItem : PlayableService {
    /** Where the item plays from: a stream (IP) that may pause and seek until the player knows better. */
    open class Config(
        override val sourceType: SourceType = SourceType.IP,
        override var canPause: Boolean = true,
        override var canSeek: Boolean = true
    ) : ServiceSource
}
