package app.shake

import utils.TimeUtils
import shake.ShakeDetectorSettings

/**
 * ShakeSampleQueue maintains a time-windowed queue of shake samples and determines when
 * sufficient shaking has occurred to trigger a shake event.
 *
 * **Algorithm Overview:**
 * 1. Maintain a sliding window of acceleration samples (head → tail)
 * 2. For each new sample, purge old samples outside the time window
 * 3. Add sample to queue and track shake count
 * 4. Return true if window duration >= minWindowSize AND shake ratio is about 0.75 or more
 *
 * **Threshold Logic:**
 * A shake must be sustained over at least [ShakeDetectorSettings.minWindowSize] seconds,
 * with about 75% of samples above the threshold. This filters out brief spikes.
 *
 * **Memory Management:**
 * - Shake sample objects are recycled via [pool] (see [SamplePool.release], [pool] is used by [add])
 *
 * @param settings Configuration settings (durations, thresholds) to use for shake detection
 *
 * @see ShakeDetectorSettings for configurable parameters
 * @see ShakeSample for individual sample data
 * @see SamplePool for object recycling
 */
class ShakeSampleQueue(private val settings: ShakeDetectorSettings) {

    /**
     * Pool of [ShakeSample] objects for reuse to avoid allocations.
     */
    private val pool = SamplePool()

    /**
     * Head of the linked list.
     */
    private var head: ShakeSample? = null

    /**
     * Tail of the linked list.
     */
    private var tail: ShakeSample? = null

    /**
     * Size of the linked list
     */
    private var size = 0

    /**
     * The current number of shakes above threshold
     */
    private var shakeCount = 0

    /**
     * Removes all samples and returns them to the pool.
     */
    fun clear() {
        // release overwrites next, so next is read before the sample goes back to the pool.
        var current = head
        while (current != null) {
            val next = current.next
            pool.release(current)
            current = next
        }
        head = null
        tail = null
        size = 0
        shakeCount = 0
    }

    /**
     * Returns true if a shake event is detected.
     */
    fun isShaking(): Boolean {
        // An empty queue never reports a shake. The ratio needs size/2 + size/4 shakes, both
        // rounded down. For example, size 10 needs 5 + 2 = 7, and size 3 needs 1 + 0 = 1.
        val head = head ?: return false
        val tail = tail ?: return false

        // Check that the samples span at least the minimum window
        if (tail.timestamp - head.timestamp < TimeUtils.toNanoSecondsTimestamp(settings.minWindowSize)) {
            return false
        }

        // Need about 75% of samples above threshold to trigger shake
        // Bit shift is used instead of division (>> 1 = /2, >> 2 = /4)
        return shakeCount >= (size shr 1) + (size shr 2)
    }

    /**
     * Add a new sample to the shake detector
     *
     * @param currentTimeNanos timestamp in nanoseconds
     * @param isShake whether the sample was above the threshold.
     */
    fun add(currentTimeNanos: Long, isShake: Boolean) {

        // Purge old samples before adding new one
        purge(currentTimeNanos - TimeUtils.toNanoSecondsTimestamp(settings.maxWindowSize))

        // Acquire sample from pool and initialize
        val sample = pool.acquire()
        sample.timestamp = currentTimeNanos
        sample.aboveThreshold = isShake
        // A pooled sample's next may still point into the pool, so it is cleared before linking.
        sample.next = null

        // Add to tail of linked list
        tail?.next = sample
        // The tail is linked before head is checked. For an empty queue, both then point to this
        // sample.
        tail = sample

        // Update head if this is the first sample
        if (head == null) {
            head = sample
        }

        // size and shakeCount count only samples still in the list, so purge decrements both.
        size++

        if (isShake) {
            shakeCount++
        }
    }

    /**
     * Purge all [ShakeSample]s that don't fit in min queue size or the window
     * at the earliest timestamp
     *
     * @param earliestTimestamp the earliest acceptable timestamp
     * in the queue's dynamic window
     */
    fun purge(earliestTimestamp: Long) {
        // Purging stops once size falls to minQueueSize - 1. Stale samples are then kept, and the
        // next add brings the count back to minQueueSize. A sample exactly at earliestTimestamp is
        // kept. If every sample is removed, head and tail both end up null.
        var current = head

        // head = null means 0 samples, so an empty loop
        // keep purging samples with lower timestamp than earliestTimestamp
        while (
            // but first check that we still have enough samples
            size >= settings.minQueueSize &&
                // then get the next sample in the queue
                current != null &&
                // and then compare the timestamps
                (earliestTimestamp - current.timestamp) > 0L
        ) {
            // removing a shake
            if (current.aboveThreshold) shakeCount--
            // removing a sample
            size--

            // Capture next before releasing current
            val next = current.next

            // Release current sample
            if (next == null) tail = null           // we removed the tail
            // tail was cleared above when this was the last sample, so a later add will not link
            // onto a pooled object.
            pool.release(current)

            // Move to next sample
            current = next
        }

        // the first kept sample becomes the new head
        head = current
    }
}
