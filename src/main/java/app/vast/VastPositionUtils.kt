package app.vast

import ads.vast.VastExtension
import ads.data.Ad
import utils.DurationUtils

/**
* Method that returns AdServer position in case that it's present, otherwise returns null
* */
fun Ad.getCurrentPositionFromVastExtensions(): Double? {
    // Only the first extension typed "AdServer" counts; no such extension, or no position on it,
    // gives null.
    val adServerExtension: VastExtension? = extensions.firstOrNull { it.type == "AdServer" }
    return adServerExtension?.position?.let { DurationUtils.parseToDurationInDouble(it) }
}
