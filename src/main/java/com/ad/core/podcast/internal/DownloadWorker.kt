/*
 * Runs a WorkManager download job by passing its input URL and target path to
 * DownloadWorkerCoroutine and returning that object's Result.
 */
package com.ad.core.podcast.internal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.download.DownloadWorkerCoroutine

/** Downloads the input's "from" URL into its "to" path. */
class DownloadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    /**
     * A missing input key becomes an empty string rather than failing here.
     */
    override suspend fun doWork(): Result =
        DownloadWorkerCoroutine(inputData.getString("from") ?: "", this, inputData.getString("to") ?: "").doWork()
}
