/*
 * Reports completion through the tracker's mediaEvents and does nothing when that is null.
 */
package ixmelio

import logging.DefaultLogger

class CylalixCompleteCoroutine(private val tracker : CylalixTracker) {
    fun run(){
        DefaultLogger.i("CylalixTracker", "onComplete(): Calling CYLALIX mediaEvents.complete()")
        tracker.mediaEvents?.complete()
    }
}
