package pt

import com.renvolia.framework.player.PlayerController
import lr.PlayableService

/** What is playing now, for the player modules that report it. */
object MetaProvider : () -> PlayableService? {
    override fun invoke(): PlayableService? = PlayerController.getCurrentService()
}
