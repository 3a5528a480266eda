/*
 * Sends messages to connected wearables and lists them, running each call on the IO dispatcher so
 * the caller's thread is not blocked.
 */
package app.wear.messaging

import android.content.Context
import app.wear.ConnectedNodesLoader
import app.wear.MessageBroadcaster
import com.google.android.gms.wearable.Node
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WearMessenger(val appContext: Context) {

    suspend fun getConnectedWearables(): List<Node>? {
        // The loader fills this shared holder. If it never assigns it, the function returns null.
        val nodesRef: Ref.ObjectRef<List<Node>?> = Ref.ObjectRef()
        withContext(Dispatchers.IO) {
            ConnectedNodesLoader(nodesRef, this@WearMessenger).load()
        }
        return nodesRef.element
    }

    @JvmOverloads
    suspend fun sendMessage(path: String, nodeId: String? = null, message: MessageParcel? = null) {
        withContext(Dispatchers.IO) {
            MessageBroadcaster(this@WearMessenger, message, nodeId, path).broadcast()
        }
    }
}
