/*
 * Holds one queued upload body, its backoff state and running job.
 */
package app.rad.events

import kotlinx.coroutines.Job

data class UploadSession(
  val url: String,
  var retryCount: Int,
  var lastRetryTimestamp: Long,
  val content: String,
  val eventIds: List<Int>,
  var job: Job?
)
