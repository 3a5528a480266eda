/*
 * Sends one message on the given path, carrying the marshalled payload or an empty byte array when
 * there is none. With no connected nodes nothing is sent. When targetNodeId is among the connected
 * nodes only that node receives it; otherwise every connected node does, one after another.
 */
package app.wear

import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.tasks.await
import app.permission.ParcelMarshaller
import app.wear.messaging.MessageParcel
import app.wear.messaging.WearMessenger

class MessageBroadcaster(private val client: WearMessenger, private val payload: MessageParcel?, private val targetNodeId: String?, private val path: String) {
  suspend fun broadcast() {
    run {
      val nodeIds = LinkedHashSet<String>()
      val connectedNodes = Wearable.getNodeClient(client.appContext).connectedNodes
      val data = payload?.let { payload ->
        ParcelMarshaller.marshall(payload)
      } ?: ByteArray(0)
      // A failure while listing nodes or during any send ends the broadcast silently, so later
      // nodes receive nothing.
      try {
        for (node in connectedNodes.await()) {
          nodeIds.add(node.id)
        }
        if (!nodeIds.isEmpty()) {
          if (targetNodeId != null && nodeIds.contains(targetNodeId)) {
            Wearable.getMessageClient(client.appContext).sendMessage(targetNodeId, path, data).await()
          } else {
            for (nodeId in nodeIds) {
              Wearable.getMessageClient(client.appContext).sendMessage(nodeId, path, data).await()
            }
          }
        }
      } catch (exception: Exception) {
      }
    }
  }
}
