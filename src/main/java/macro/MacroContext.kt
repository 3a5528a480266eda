/*
 * Holds the nullable values an ad manager substitutes into tracking URL macros. A context is built
 * once and then merged with newer contexts through updateContext, so the fields fill in over time.
 */
package macro

import ads.vast.InlineAd
import app.capability.PlayerCapability
import app.capability.PlayerState
import java.io.Serializable

/** The values an ad manager expands in URL macros. */
data class MacroContext(
    var transactionId: String? = null,
    var adPlayerTotalTime: Double? = null,
    var timeToUse: Double? = null,
    var totalTime: Double? = null,
    var mediationUri: String? = null,
    var adServingId: String? = null,
    var playerCapabilities: List<PlayerCapability>? = null,
    var playerState: List<PlayerState>? = null,
    var adType: InlineAd.AdType? = null,
    var clientUa: String? = null,
    var adCount: Int? = null,
    var macroContextSource: MacroContextSource? = null
) : Serializable {
    /** Takes every value the other context holds; values it lacks stay. */
    fun updateContext(other: MacroContext) {
        // A field is copied only when the other context holds it non-null, so a null never erases
        // a value already held. For example, merging an other that holds only adCount = 3 changes
        // adCount and leaves every other field as it was.
        other.transactionId?.let { transactionId = it }
        other.adPlayerTotalTime?.let { adPlayerTotalTime = it }
        other.timeToUse?.let { timeToUse = it }
        other.totalTime?.let { totalTime = it }
        other.mediationUri?.let { mediationUri = it }
        other.adServingId?.let { adServingId = it }
        // The list is assigned, not copied, so both contexts share the same list object
        // afterwards.
        other.playerCapabilities?.let { playerCapabilities = it }
        other.playerState?.let { playerState = it }
        other.adType?.let { adType = it }
        other.clientUa?.let { clientUa = it }
        other.adCount?.let { adCount = it }
        other.macroContextSource?.let { macroContextSource = it }
    }
}
