/*
 * Runs the periodic flush: on an IO coroutine it fetches a batch of stored events for each
 * tracking URL and hands each group to UploadManager.
 */
package app.rad.events

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FlushScheduler : Runnable {
    override fun run() {
        // re-schedule job
        RadController.handler.postDelayed(this, RadController.flushIntervalSeconds * 1000L)
        CoroutineScope(Dispatchers.IO).launch {
            val events = RadEventStore.fetchBatchEvents(RadController.batchSize)

            events.keys.forEach {
                events[it]?.apply {
                    UploadManager.addSession(it, this)
                }
            }
            if(events.isNotEmpty())
                UploadManager.updateRunner()
        }

    }

}
