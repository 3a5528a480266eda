/*
 * Streams an HTTP resource into a local file for a WorkManager DownloadWorker and reports progress
 * through the worker's setProgress. doWork opens the URL and hands it to download, turning any
 * exception thrown there into a failed Result. download checks the response code, copies the body
 * in 4096-byte chunks, and publishes Data keyed total, fileLength and status. The worker's
 * isStopped flag is checked after each chunk so that the copy can end early.
 */
package app.download

import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.workDataOf
import com.ad.core.podcast.internal.DownloadWorker
import logging.LogLevel
import logging.Logger
import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class DownloadWorkerCoroutine(private val url: String,private val worker: DownloadWorker,
                              private val filePath: String) {
    suspend fun doWork(): Result {
        // a malformed URL is not handled here and reaches the caller
        val downloadUrl = URL(url)
        // IOException and any other exception both end in Result.failure(); they differ only in
        // the logged message.
        try {
            return download(downloadUrl)
        } catch (e: IOException) {
            Logger.log(
                LogLevel.e,
                "DownloadWorker",
                "i/o exception downloading podcast $e"
            )
            return Result.failure()
        } catch (e: Exception) {
            Logger.log(LogLevel.e, "DownloadWorker", "exception downloading podcast $e")
            return Result.failure()
        }
    }

    /**
     * create connection and download the podcast episode
     */
    private suspend fun download(downloadUrl: URL): Result {
        val connection = downloadUrl.openConnection() as HttpURLConnection
        connection.connect()
        // HttpURLConnection reports -1 when the server gives no length, so fileLength can be -1 in
        // every progress report.
        val fileLength = connection.contentLength.toLong()
        if (connection.responseCode != HttpURLConnection.HTTP_OK) return Result.failure()
        // download the file
        // input stream to read file - with 8k buffer
        val input = BufferedInputStream(connection.inputStream)
        input.use {
            FileOutputStream(filePath, false).use { output ->
                val data = ByteArray(4096)
                var bytesSinceSetProgress: Long = 0
                var bytesRead: Int
                // After 25 full 4096-byte reads the counter reaches 102400, a report is sent and
                // the counter drops back to 0; short reads leave a remainder that carries into the
                // next round.
                val triggerCount = 1024 * 100
                var total: Long = 0
                worker.setProgress(progressData(0, fileLength, "success"))
                while (input.read(data, 0, data.size).also { bytesRead = it } != -1) {
                    bytesSinceSetProgress += bytesRead
                    total += bytesRead
                    // writing data to file
                    output.write(data, 0, bytesRead)
                    // The check runs after the write, so the chunk just read is kept before the
                    // loop ends with a cancel report.
                    if (worker.isStopped) {
                        worker.setProgress(progressData(total, fileLength, "cancel"))
                        break
                    }
                    // set progressData, how many bytes downloaded
                    if (bytesSinceSetProgress < triggerCount) continue
                    bytesSinceSetProgress -= triggerCount
                    worker.setProgress(progressData(total, fileLength, "success"))
                }
                // flushing output
                output.flush()
            }
        }
        worker.setProgress(progressData(fileLength, fileLength, "finish"))
        connection.disconnect()
        return Result.success()
    }



    /**
     * The total parameter is typed Any, so the literal 0 from the first report is stored as an
     * Int, while later reports store Long values.
     */
    private fun progressData(total: Any, fileLength: Long, status: String): Data {
        return workDataOf(
            "total" to total,
            "fileLength" to fileLength,
            "status" to status
        )
    }


}
