/*
 * Holds the ordered positions at which ad events fire, plus a cursor to the last one fired, and
 * returns newly crossed positions as playback moves on. addProgressPositions merges an ad's
 * progress offsets into the defaults. playHeadChanged and newPositionReached only ever move the
 * cursor forward, and cleanup restores the defaults and cursor for the next ad.
 */
package ads.playback.monitor

import adbase.AdEvent2
import ads.module.ModuleAd
import ads.vast.TrackingEvent

class AdPositionTracker {

    /**
     * Index of the last fired entry in positions; -1 means none has fired yet.
     */
    private var currentPositionIndex: Int = -1
    private var positions: List<AdEvent2.AdEventType.PositionEventType> =
        AdEvent2.AdEventType.PositionEventType.defaultPositions()

    internal fun addProgressPositions(ad: ModuleAd, clipDuration: Double) {
        val progressEvents = ad.trackingEvents(TrackingEvent.EventType.PROGRESS, TrackingEvent.MetricType.LINEAR_AD_METRIC)

        if (progressEvents.isEmpty()) {
            return
        }

        // Turns each progress offset into a fraction of the clip: a time offset of 5 in a 20 clip
        // gives 0.25, and a percent offset of 50 gives 0.5; time offsets without a positive
        // duration, other offset types and fractions outside 0 to 1 are dropped.
        val progressEventPositions =
            progressEvents.map { event ->
                when (val offsetType = event.offsetType()) {
                    is TrackingEvent.OffsetType.Time -> {
                        if (clipDuration > 0) {
                            AdEvent2.AdEventType.PositionEventType.Position(offsetType.value / clipDuration)
                        } else {
                            null
                        }
                    }
                    is TrackingEvent.OffsetType.Percent -> {
                        AdEvent2.AdEventType.PositionEventType.Position(offsetType.value / 100.0)
                    }
                    else -> {
                        null
                    }
                }
            }.filterNotNull().filter {
                when (it) {
                    is AdEvent2.AdEventType.PositionEventType.Position -> {
                        0.0 <= it.position && it.position <= 1.0
                    }
                    else -> true
                }
            }

        val allPositions = positions.toMutableList()
        allPositions.addAll(progressEventPositions)

        // Sorted by WhenToFireComparator so the cursor walks the list in firing order; the cursor
        // itself is not changed here.
        positions = allPositions.sortedWith(WhenToFireComparator())
    }

    internal fun cleanup() {
        positions =
            AdEvent2.AdEventType.PositionEventType.defaultPositions()
        currentPositionIndex = -1
    }

    internal fun newPositionReached(newPosition: AdEvent2.AdEventType.PositionEventType): List<AdEvent2.AdEventType.PositionEventType>? {
        // Matched by equality; a position missing from the list or not after the cursor returns
        // null.
        val newIndex = positions.indexOfFirst { it == newPosition }
        if (newIndex == -1 || currentPositionIndex >= newIndex) {
            return null
        }

        val previousIndex = currentPositionIndex
        currentPositionIndex = newIndex
        // Returns everything from just after the old cursor up to the match, so skipped positions
        // fire too; a cursor at 0 and a match at 2 give indexes 1 and 2.
        return positions.subList(previousIndex + 1, newIndex + 1)
    }

    internal fun playHeadChanged(position: Double): List<AdEvent2.AdEventType.PositionEventType>? {
        val prevIndex = currentPositionIndex
        // Nothing happens until the fraction passes the last fired position's firing point, so
        // seeking back never fires a position again.
        if (prevIndex < 0 || !(position <= positions[prevIndex].whenToFire())) {
            // Example: with the cursor at 1 and a fraction at or past the firing points of indexes
            // 2 and 3 but short of 4, the cursor moves to 3 and indexes 2 and 3 are returned.
            while (currentPositionIndex + 1 < positions.size && positions[currentPositionIndex + 1].whenToFire() <= position) {
                currentPositionIndex += 1
            }

            if (prevIndex == currentPositionIndex) {
                return null
            }
        } else {
            return null
        }

        return positions.subList(prevIndex + 1, currentPositionIndex + 1)
    }
}
