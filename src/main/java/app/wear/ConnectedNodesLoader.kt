/*
 * Fetches the currently connected Wear OS nodes, suspending until the Play services task
 * completes, and stores them in the shared holder. Any exception stores null instead.
 */
package app.wear

import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.tasks.await
import app.wear.messaging.WearMessenger

class ConnectedNodesLoader(private val holder: Ref.ObjectRef<List<Node>?>, private val client: WearMessenger) {
  suspend fun load() {
    run {
      holder.element = try {
        Wearable.getNodeClient(client.appContext).connectedNodes.await()
      } catch (exception: Exception) {
        null
      }
    }
  }
}
