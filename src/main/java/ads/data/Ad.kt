package ads.data

import ads.vast.VastExtension

/** A VAST ad as read from the ad server's response: its `<Extension>` elements. */
interface Ad {
    val extensions: List<VastExtension>
}
