package ads.playback.monitor;

import admetrics.AdMetric;
import creative.ResourceType;
import options.Mode;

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
        int[] metricTypeMapping = new int[AdMetric.MetricType.values().length];
        // NoSuchFieldError is swallowed, so a constant missing at runtime leaves its slot at 0
        // instead of failing class loading.
        try {
            metricTypeMapping[AdMetric.MetricType.LINEAR_AD_METRIC.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            metricTypeMapping[AdMetric.MetricType.COMPANION_AD_METRIC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = metricTypeMapping;
        int[] modeMapping = new int[Mode.values().length];
        try {
            modeMapping[Mode.AUTO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$1 = modeMapping;
        int[] resourceTypeMapping = new int[ResourceType.values().length];
        try {
            resourceTypeMapping[ResourceType.HTML.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            resourceTypeMapping[ResourceType.IMAGE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            resourceTypeMapping[ResourceType.I_FRAME.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$2 = resourceTypeMapping;
    }
}
