/*
 * Plain carrier of an AdEvent2 type, its ad and optional extra data.
 */
package ads.playback.monitor

import adbase.AdEvent2
import ads.module.ModuleAd

class AdEventData(
    override val type: AdEvent2.AdEventType,
    override val ad: ModuleAd?,
    override val extraAdData: Map<String, Any>? = null
) : AdEvent2
