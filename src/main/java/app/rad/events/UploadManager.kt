/*
 * Queues JSON bodies of tracking events and posts them to their tracking URLs, retrying with
 * backoff. addSession groups events by sessionId and top level params, serializes them with Moshi
 * and queues one UploadSession, but nothing is sent until updateRunner runs UploadRunner. On each
 * run, if the active network has a cellular, Wi-Fi or Ethernet transport, the runner starts an IO
 * coroutine POST for every due session. It then reposts itself on the main looper while any
 * sessions remain. A 2xx or 4xx reply, or a 5xx once retries run out, removes the session and its
 * stored events.
 */
package app.rad.events

import ads.core.AdSdkCore
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import app.analytics.Analytics
import logging.LogLevel
import logging.Logger
import tracking.TrackingEvent
import app.util.SdkUtils
import com.ad.core.podcast.internal.model.RadAudioSessionModel
import com.obleno.common.analytics.AnalyticsEvent
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

internal object UploadManager {

  /**
   * Stays null until setup, and isOnline returns false while it is null, so the runner only keeps
   * polling.
   */
  private var appContext: Context? = null
  /**
   * Copy-on-write lets the runner iterate over a snapshot while upload coroutines remove sessions
   * from IO threads.
   */
  private val uploadSessions = CopyOnWriteArrayList<UploadSession>()
  private val redirectCount = 3
  /**
   * Backoff base: at retryCount 0, 1, 2 and 3 a session waits 1, 10, 100 and 1000 seconds after
   * lastRetryTimestamp.
   */
  private val retryTimePeriodBase = 10
  /**
   * A 5xx at this retryCount ends the session, so it gets four attempts that answer 5xx before the
   * "fail" status.
   */
  private val maxRetryCount = 3
  private var httpHeaders = mapOf<String, Any>("X-RAD-Version" to "3.4")
  /**
   * Runs reposted on the main looper, so later UploadRunner runs happen on the main thread.
   */
  private val handler = Handler(Looper.getMainLooper())
  private val uploadRunner = UploadRunner()

  /**
   * Any network with none of these three transports, or no active network, counts as offline.
   */
  private fun isOnline(context: Context?): Boolean {
    var result = false
    if (context != null) {
      val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
      if (connectivityManager != null) {
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        result =
          capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true ||
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
      }
    }

    return result
  }

  /**
   * For example, events A and B with sessionId s1 and params {p=1}, plus C with s1 and {p=2},
   * become two maps: one with events [A, B] and one with [C].
   */
  fun addSession(trackingUrl: String, events: List<TrackingEvent>) {
    val audioSessions = mutableListOf<Map<String, Any>>()
    val session = RadAudioSessionModel(audioSessions)

    for (event in events) {
      val params = event.topLevelParamsToMap()
      // an existing session matches on its sessionId and on all its other non-null top level params
      val sessionWithParams = audioSessions.firstOrNull { sessionMap ->
        val sessionParams = mutableMapOf<String, Any>()
        var sessionId = ""
        for (key in sessionMap.keys) {
          if (key == "sessionId") {
            // The id is compared as text, and the "events" entry is left out of the params, so
            // only the top level values are matched.
            sessionId = sessionMap[key].toString()
            continue
          }
          if (key != "events") {
            sessionMap[key]?.let { sessionParams[key] = it }
          }
        }
        sessionId == event.sessionId && params == sessionParams
      }
      if (sessionWithParams != null) {
        // Every map built below stores a MutableList under "events", so the cast succeeds for
        // them.
        val sessionEvents = sessionWithParams["events"] as? MutableList<Any>
        if (sessionEvents != null) {
          sessionEvents.add(event.toMap())
          continue
        }
      }
      val newSessionEvents = mutableListOf(event.toMap())
      val newSession = mutableMapOf<String, Any>()
      newSession["sessionId"] = event.sessionId
      for ((key, value) in params) {
        newSession[key] = value
      }
      newSession["events"] = newSessionEvents
      audioSessions.add(newSession)
    }

    val moshi: Moshi = Moshi.Builder().build()
    val json = moshi.adapter(RadAudioSessionModel::class.java).toJson(session)

    // The ids are kept so the stored events can be removed once this upload ends.
    val eventIds = mutableListOf<Int>()
    for (event in events) {
      eventIds.add(event.id)
    }

    val now = SdkUtils.getCurrentTimeMillis() / 1000
    // With retryCount 0 the wait is 10^0 = 1 second, so the session is first due a second after it
    // is queued.
    uploadSessions.add(UploadSession(trackingUrl, 0, now, json, eventIds, null))
  }

  /**
   * Queued sessions stay in the list, so a later updateRunner resumes uploading them.
   */
  fun cleanup() {
    handler.removeCallbacks(uploadRunner)
    for (session in uploadSessions) {
      session.job?.cancel()
    }
  }

  /**
   * Caller headers are added after the default, so a caller X-RAD-Version replaces it. An empty
   * map keeps the headers already set.
   */
  fun setup(context: Context, httpHeaders: Map<String, Any>) {
    if (httpHeaders.isNotEmpty()) {
      var allHeaders = mutableMapOf<String, Any>("X-RAD-Version" to "3.4")
      allHeaders.putAll(httpHeaders)
      this.httpHeaders = allHeaders.toMap()
    }

    appContext = context.applicationContext
  }

  fun updateRunner() {
    // One upload loop: a pending repost is dropped before this run posts its own.
    handler.removeCallbacks(uploadRunner)
    uploadRunner.run()
  }

  /**
   * The status is "ok", "drop", "retry" or "fail". Nothing is logged while AdSdkCore.analytics is
   * null.
   */
  fun logAnalytics(trackingUrl: String, count: Int, status: String) {
    var analyticsData = mutableMapOf<String, Any>()
    analyticsData["status"] = status
    analyticsData["url"] = trackingUrl
    analyticsData["count"] = count
    val analyticsEvent = AnalyticsEvent(
      "rad-events-bundle-received-status",
      "RAD",
      Analytics.Level.INFO,
      analyticsData
    )
    AdSdkCore.analytics?.log(analyticsEvent)
  }

  private class UploadRunner : Runnable {

    override fun run() {
      if (UploadManager.isOnline(UploadManager.appContext)) {
        // Seconds until the next run, used by the repost below.
        var nextRetry = 10L
        for (session in UploadManager.uploadSessions) {
          var now = SdkUtils.getCurrentTimeMillis() / 1000
          // exponential backoff timer: retry interval = base ^ retryCount
          var retryInterval =
            Math.pow(
              UploadManager.retryTimePeriodBase.toDouble(),
              session.retryCount.toDouble()
            ).toLong()

          var nextRetryInterval =
            Math.pow(
              UploadManager.retryTimePeriodBase.toDouble(),
              (session.retryCount + 1).toDouble()
            ).toLong()
          if (nextRetryInterval < nextRetry) {
            nextRetry = session.lastRetryTimestamp + nextRetryInterval - now
            if (nextRetry <= 0) {
              nextRetry = 100
            }
          }
          // A session with a running job is skipped, so it never has two uploads at once; a job
          // that cleanup cancelled before it ran is done.
          if (now >= session.lastRetryTimestamp + retryInterval && session.job?.isCompleted != false) {
            session.job = CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.LAZY) {
              // The call blocks this IO thread and sends the queued JSON encoded as UTF-8.
              val status = SdkUtils.synchronousApiCallWithStatus(
                session.url,
                SdkUtils.HttpMethod.POST,
                UploadManager.httpHeaders,
                session.content.toByteArray(Charsets.UTF_8),
                3000,
                UploadManager.redirectCount
              )

              for (key in UploadManager.httpHeaders.keys) {
                Logger.log(
                  LogLevel.v,
                  "RadUploadAudioSession",
                  "Header: $key -> ${UploadManager.httpHeaders[key]}"
                )
              }

              // 2xx and 4xx are final, 5xx starts a backoff, and any other status leaves the
              // session queued as it is.
              if (status !in 200..299 && status !in 400..499) {
                if (status >= 500) {
                  Logger.log(LogLevel.e, "RadUploadAudioSessions error", "HTTP status:$status")
                  // The backoff for the next attempt is measured from this failure.
                  session.lastRetryTimestamp = SdkUtils.getCurrentTimeMillis() / 1000
                  if (session.retryCount == UploadManager.maxRetryCount) {
                    UploadManager.logAnalytics(
                      session.url,
                      session.eventIds.size,
                      "fail"
                    )
                    RadEventStore.removeEventsList(session.eventIds)
                    UploadManager.uploadSessions.remove(session)
                  } else {
                    UploadManager.logAnalytics(
                      session.url,
                      session.eventIds.size,
                      "retry"
                    )
                    // For example, a 5xx at retryCount 2 makes it 3, so the next attempt waits
                    // 1000 seconds.
                    session.retryCount++
                  }
                } else {
                  // The retry count and timestamp stay the same, so the session is due again on
                  // the next run.
                  Logger.log(LogLevel.e, "RadUploadAudioSessions", "HTTP status 100?:$status")
                }
              } else {
                if (status in 200..299) {
                  UploadManager.logAnalytics(
                    session.url,
                    session.eventIds.size,
                    "ok"
                  )
                } else {
                  UploadManager.logAnalytics(
                    session.url,
                    session.eventIds.size,
                    "drop"
                  )
                }
                // Both "ok" and "drop" end the session and delete its stored events.
                UploadManager.uploadSessions.remove(session)
                RadEventStore.removeEventsList(session.eventIds)

                Logger.log(LogLevel.d, "RadUploadAudioSessions", "HTTP status:$status ${session.content}")
              }
              // Clearing the job makes the session pass the running-job check on the next due
              // test.
              session.job = null
            }
            // Started only once stored, so the job's own reset to null comes after this assignment.
            session.job?.start()
          }
        }
        // The list is read while this run's jobs may still be in flight, so one more repost can
        // follow the last success. With an empty list the loop stops until updateRunner is called
        // again.
        if (UploadManager.uploadSessions.size > 0) {
          UploadManager.handler.postDelayed(this, nextRetry * 1000)
        }
      } else {
        Logger.log(LogLevel.e, "UploadSession", "no internet connection")
        // While offline, the runner polls every 10 seconds as long as any sessions are queued.
        if (UploadManager.uploadSessions.size > 0) {
          UploadManager.handler.postDelayed(this, 1L * 10 * 1000)
        }
      }
    }
  }

}
