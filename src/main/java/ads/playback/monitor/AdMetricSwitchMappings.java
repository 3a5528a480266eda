/*
 * Builds ordinal-indexed int tables, one per enum, that map selected constants to small case
 * numbers starting at 1, so a switch over those numbers can stand in for a switch over the enum.
 * Each table is sized from values(), so every ordinal is a valid index, and any constant not
 * listed keeps 0.
 */
package ads.playback.monitor;

import adcompanion.PreferredResourceType;
import ads.vast.TrackingEvent;
import quality.QualityLevel;

// Ordinal lookup tables used by switch statements over these enums.
public abstract class AdMetricSwitchMappings {
    public static final int[] METRIC_TYPE_MAPPING;
    public static final int[] QUALITY_LEVEL_MAPPING;
    public static final int[] RESOURCE_TYPE_MAPPING;

    static {
        int[] metricTypeMapping = new int[TrackingEvent.MetricType.values().length];
        try {
            // Each entry sits in its own try, so a constant missing at run time (NoSuchFieldError)
            // skips only that entry. For example, without COMPANION_AD_METRIC, LINEAR_AD_METRIC
            // still maps to 1.
            metricTypeMapping[TrackingEvent.MetricType.LINEAR_AD_METRIC.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            metricTypeMapping[TrackingEvent.MetricType.COMPANION_AD_METRIC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // The final field is assigned only after every entry is filled.
        METRIC_TYPE_MAPPING = metricTypeMapping;
        int[] qualityLevelMapping = new int[QualityLevel.values().length];
        try {
            qualityLevelMapping[QualityLevel.AUTO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        QUALITY_LEVEL_MAPPING = qualityLevelMapping;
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
        RESOURCE_TYPE_MAPPING = resourceTypeMapping;
    }
}
