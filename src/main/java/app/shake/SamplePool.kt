package app.shake

/**
 * SamplePool maintains a pool of ShakeSample objects for reuse, avoiding unnecessary allocations.
 *
 * **Design:**
 * - Singly-linked list of pooled samples
 * - LIFO (stack-like behavior)
 * - No thread safety
 * - Unbounded pool (grows as needed)
 *
 * **Performance:**
 * - [acquire]: O(1) - pop from head
 * - [release]: O(1) - push to head
 *
 * @see ShakeSample for the object being pooled
 * @see ShakeSampleQueue for usage context
 */
class SamplePool {
    /** Head of the singly-linked list of pooled samples. Null if pool is empty. */
    private var head: ShakeSample? = null

    /**
     * Retrieves a sample from the pool, or creates a new one if pool is empty.
     *
     * **IMPORTANT:** Caller is responsible for initializing the returned sample's
     * timestamp, aboveThreshold and next fields before use.
     *
     * @return A ShakeSample. Fields are NOT initialized.
     */
    fun acquire(): ShakeSample {
        // A reused sample still holds the timestamp, flag and next it had before release. That is
        // why the caller has to reset all three.
        val sample = head
        return if (sample == null) {
            // Pool is empty, create new sample
            ShakeSample()
        } else {
            // Pop from pool
            head = sample.next
            sample
        }
    }

    /**
     * Returns a sample to the pool for future reuse.
     *
     * @param sample The sample to return. Should be detached from any active list
     *               (i.e., sample.next will be overwritten).
     */
    fun release(sample: ShakeSample) {
        // Push onto pool (LIFO)
        sample.next = head
        // The pool never shrinks. Released samples stay referenced here until they are acquired
        // again.
        head = sample
    }
}
