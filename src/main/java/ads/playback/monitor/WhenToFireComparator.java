/*
 * Orders position event types by their whenToFire values through Kotlin's compareValues, where a
 * null value sorts first.
 */
package ads.playback.monitor;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import adbase.AdEvent2;

public final class WhenToFireComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        // Both arguments are cast, so any other element type throws ClassCastException.
        return ComparisonsKt.compareValues(((AdEvent2.AdEventType.PositionEventType) first).whenToFire(), ((AdEvent2.AdEventType.PositionEventType) second).whenToFire());
    }
}
