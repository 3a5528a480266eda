/*
 * Downloads ad assets over HTTP into a size-capped disk cache on one background thread, and gives
 * the player a data-source factory that reads from that cache. addAssetToCache registers a writer
 * per URI in downloads, runs it on the executor and posts each listener callback to the main
 * thread. cancelDownload removes that entry and cancels the writer, which is how the download task
 * tells a cancel from a failure.
 */
package app.adplayer

import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.util.AppState
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheWriter
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import app.util.SdkUtils
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/** Downloads the ad assets that are enqueued ahead of their play into a disk cache the player reads from. */
internal object AssetCache {
    interface CacheListener {
        fun onDownloadStarted(assetUri: String)
        fun onDownloadCompleted(assetUri: String)
        fun onDownloadFailed(assetUri: String, error: Error)
    }

    /**
     * 100 MiB, that is 104,857,600 bytes; past it the least recently used content is evicted.
     */
    private const val MAX_BYTES = 100L * 1024 * 1024
    private val cache by lazy {
        SimpleCache(File(AppState.context.cacheDir, "ad_assets"), LeastRecentlyUsedCacheEvictor(MAX_BYTES), StandaloneDatabaseProvider(AppState.context))
    }
    private val upstream = DefaultHttpDataSource.Factory().setUserAgent(SdkUtils.getDefaultUserAgent())
    private val executor = Executors.newSingleThreadExecutor()
    private val downloads = ConcurrentHashMap<String, CacheWriter>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun getCacheDataSourceFactory(upstreamFactory: DataSource.Factory): CacheDataSource.Factory =
        CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(upstreamFactory)

    fun addAssetToCache(assetUri: String, listener: CacheListener) {
        val writer = CacheWriter(getCacheDataSourceFactory(upstream).createDataSourceForDownloading(), DataSpec(Uri.parse(assetUri)), null, null)
        // A URI that is already downloading is skipped, so a second listener for it gets no
        // callbacks.
        if (downloads.putIfAbsent(assetUri, writer) != null) return
        executor.execute {
            mainHandler.post { listener.onDownloadStarted(assetUri) }
            try {
                writer.cache()
                mainHandler.post { listener.onDownloadCompleted(assetUri) }
            } catch (e: Exception) {
                // Only a writer that is still registered reports a failure; one removed by
                // cancelDownload ends without a callback.
                if (downloads[assetUri] === writer) mainHandler.post { listener.onDownloadFailed(assetUri, Error(e.message, e)) }
            } finally {
                // Removes only this writer's entry and leaves any newer writer for the same URI.
                downloads.remove(assetUri, writer)
            }
        }
    }

    fun cancelDownload(assetUri: String) {
        downloads.remove(assetUri)?.cancel()
    }

    fun cancelAllDownloads() {
        downloads.keys.forEach { cancelDownload(it) }
    }

    fun removeAssetFromCache(assetUri: String) {
        cancelDownload(assetUri)
        // Runs on the same single thread, so it comes after tasks already queued, including the
        // cancelled download's.
        executor.execute { cache.removeResource(assetUri) }
    }
}
