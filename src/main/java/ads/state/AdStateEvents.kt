package ads.state

import adbase.AdEvent2.AdEventType.AdStateEvent

/**
 * Whether the ad's play head moves in this state: started, playing (an ad manager's Completed), resumed, back from
 * buffering or skippable while playing.
 */
fun AdStateEvent.isActivePlaying(): Boolean =
    this == AdStateEvent.AdStateActivated || this == AdStateEvent.AdStateCompleted || this == AdStateEvent.AdStateResumed ||
        this == AdStateEvent.AdStateBufferingEnded || this == AdStateEvent.AdStateSkippable
