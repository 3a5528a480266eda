package ads.playback.monitor;

import java.util.Comparator;

import comparisons.ComparisonUtils;
import events.AdEvent2;

public final class WhenToFireComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        return ComparisonUtils.compareValues(((AdEvent2.AdEventType.PositionEventType) first).whenToFire$obleno_core_release(), ((AdEvent2.AdEventType.PositionEventType) second).whenToFire$obleno_core_release());
    }
}
