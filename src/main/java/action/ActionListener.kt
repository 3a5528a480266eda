package action

import event.ActionInternalEvent

/** Takes what an [Action] reports: tracked states, events for the ad player, and its finish. */
interface ActionListener {
    fun actionTrackEvent(action: Action, state: ActionState, params: Map<String, String>? = null)
    fun actionInternalEvent(action: Action, event: ActionInternalEvent)
    fun logActionDidFinish(action: Action)
}
