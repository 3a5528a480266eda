package ads.playback.monitor;

/**
 * Holds a ContinuousPlayTracker and starts or stops monitoring it.
 */
public interface ContinuousPlayMonitor {
    ContinuousPlayTracker getContinuousPlay();

    void setContinuousPlay(ContinuousPlayTracker continuousPlayTracker);

    void startMonitoring();

    void stopMonitoring();
}
