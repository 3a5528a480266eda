package app.wear.messaging

import android.content.Context
import app.wear.ConnectedNodesLoader
import app.wear.MessageBroadcaster
import eg.r_2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WearMessenger(val appContext: Context) {

    suspend fun getConnectedWearables(): List<r_2>? {
        // The Ref carries the loader result out of the withContext block; it may be null.
        val elementRef: Ref.ObjectRef<List<r_2>?> = Ref.ObjectRef()
        withContext(Dispatchers.IO) {
            elementRef.element = ConnectedNodesLoader(appContext).load()
        }
        return elementRef.element
    }

    @JvmOverloads
    suspend fun sendMessage(path: String, nodeId: String? = null, message: MessageParcel? = null) {
        withContext(Dispatchers.IO) {
            MessageBroadcaster(appContext).send(path, nodeId, message)
        }
    }
}
