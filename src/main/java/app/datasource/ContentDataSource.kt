/*
 * Serves the bytes of a content URI to ExoPlayer through a read-only file descriptor opened with
 * the ContentResolver. open must run first: it sets the shared stream, skips to the requested
 * position and computes bytesRemaining, where -1 means the length is unknown. read then caps each
 * read at that count and counts it down, and close drops the stream. getUri reports the URI of the
 * DataSpec given to the constructor, not the one passed to open.
 */
package app.datasource

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.TransferListener
import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.EOFException
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

class ContentDataSource(private val context: Context, private val dataSpec: DataSpec) : DataSource {

    private var inputStream: InputStream? = null
    private var bytesRemaining: Long = 0
    private var opened = false

    override fun addTransferListener(transferListener: TransferListener) {
        // No-op
    }

    @Throws(IOException::class)
    override fun open(dataSpec: DataSpec): Long {
        return try {
            // If openInputStream returns null, the !! throws NullPointerException, which the
            // IOException handler below does not wrap.
            inputStream = openInputStream(context, dataSpec.uri)!!
            // When skip returns less than the position, the content ends before the requested
            // start.
            if (inputStream!!.skip(dataSpec.position) < dataSpec.position) {
                throw EOFException()
            }
            if (dataSpec.length != -1L) {
                bytesRemaining = dataSpec.length
            } else {
                // A pipe or stream has size 0, so its length is unknown (-1); a file serves what
                // lies past the position.
                val channel = (inputStream as FileInputStream).channel
                val size = channel.size()
                // For a 1,000-byte file opened at position 200, the channel sits at 200 after the
                // skip, so 800 bytes remain.
                bytesRemaining = if (size == 0L) -1 else size - channel.position()
            }
            opened = true
            bytesRemaining
        } catch (e: IOException) {
            // Every IOException, including the EOFException above, leaves wrapped in a new
            // IOException.
            throw IOException(e)
        }
    }

    @Throws(IOException::class)
    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        if (readLength == 0) return 0
        if (bytesRemaining == 0L) return -1

        val bytesRead = try {
            var bytesToRead = readLength
            if (bytesRemaining != -1L) {
                // With 300 bytes left and a 4,096-byte request, 300 bytes are read; toInt is safe
                // because the minimum never exceeds readLength.
                bytesToRead = bytesRemaining.coerceAtMost(bytesToRead.toLong()).toInt()
            }

            inputStream?.read(buffer, offset, bytesToRead) ?: 0
        } catch (e: IOException) {
            throw IOException(e)
        }

        if (bytesRead == -1) {
            // If the stream ends before a known length is used up, that is an error; with an
            // unknown length, end of stream is the normal finish.
            if (bytesRemaining != -1L) {
                throw IOException(EOFException())
            }
            return -1
        }

        if (bytesRemaining != -1L) {
            bytesRemaining -= bytesRead
        }

        return bytesRead
    }

    override fun getUri(): Uri = dataSpec.uri

    override fun close() {
        try {
            inputStream?.close()
        } catch (e: IOException) {
            throw IOException(e)
        } finally {
            inputStream = null
            if (opened) {
                opened = false
            }
        }
    }

    override fun getResponseHeaders(): Map<String, List<String>> = emptyMap()

    @Throws(FileNotFoundException::class)
    private fun openInputStream(context: Context, uri: Uri): InputStream? {
        // Falls back to the current stream when no descriptor can be opened
        val fd = context.contentResolver.openFileDescriptor(uri, "r") ?: return inputStream
        return try {
            // Closing the stream closes the descriptor too.
            ParcelFileDescriptor.AutoCloseInputStream(fd)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            inputStream
        }
    }
}
