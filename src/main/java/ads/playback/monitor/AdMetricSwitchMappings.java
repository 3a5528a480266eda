package ads.playback.monitor;

import adcompanion.PreferredResourceType;
import ads.vast.TrackingEvent;
import quality.QualityLevel;

// Ordinal lookup tables used by switch statements over these enums.
public abstract class AdMetricSwitchMappings {
    /**
     * Each array maps an enum ordinal to a case number; 0 means no case and selects the default
     * branch.
     */
    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        // Sized from the runtime enum so that every ordinal is a valid index.
        int[] metricTypeMapping = new int[TrackingEvent.MetricType.values().length];
        // NoSuchFieldError is swallowed, so a constant missing at runtime leaves its slot at 0
        // instead of failing class loading.
        try {
            metricTypeMapping[TrackingEvent.MetricType.LINEAR_AD_METRIC.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            metricTypeMapping[TrackingEvent.MetricType.COMPANION_AD_METRIC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = metricTypeMapping;
        int[] modeMapping = new int[QualityLevel.values().length];
        try {
            modeMapping[QualityLevel.AUTO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$1 = modeMapping;
        int[] resourceTypeMapping = new int[PreferredResourceType.values().length];
        try {
            resourceTypeMapping[PreferredResourceType.HTML.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            resourceTypeMapping[PreferredResourceType.IMAGE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            resourceTypeMapping[PreferredResourceType.I_FRAME.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$2 = resourceTypeMapping;
    }
}
