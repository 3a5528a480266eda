package ads.state

import adbase.AdEvent2.AdEventType.AdStateEvent

/** Whether the ad's play head moves in this state: started, resumed, back from buffering or skippable while playing. */
fun AdStateEvent.isActivePlaying(): Boolean =
    this == AdStateEvent.AdStateActivated || this == AdStateEvent.AdStateResumed ||
        this == AdStateEvent.AdStateBufferingEnded || this == AdStateEvent.AdStateSkippable
