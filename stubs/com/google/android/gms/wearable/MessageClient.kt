// Stand-in for the Wear OS Wearable API (com.google.android.gms:play-services-wearable): sends messages to connected
// nodes and hands messages to the listeners added here. A send to a node that is not connected fails as in GMS.
package com.google.android.gms.wearable

import android.content.Context
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class MessageClient internal constructor(val context: Context) {
    fun interface OnMessageReceivedListener {
        fun onMessageReceived(messageEvent: MessageEvent)
    }

    fun addListener(listener: OnMessageReceivedListener): Task<Void?> {
        synchronized(Wearable.listeners) { Wearable.listeners.add(listener) }
        return Tasks.forResult(null)
    }

    fun removeListener(listener: OnMessageReceivedListener): Task<Boolean> =
        Tasks.forResult(synchronized(Wearable.listeners) { Wearable.listeners.remove(listener) })

    /** The request id of a sent message; a node that is not connected fails with TARGET_NODE_NOT_CONNECTED. */
    fun sendMessage(nodeId: String, path: String, data: ByteArray): Task<Int> {
        val node = Wearable.nodes.firstOrNull { it.id == nodeId }
            ?: return Tasks.forException(ApiException(Status(TARGET_NODE_NOT_CONNECTED, "Target node not connected")))
        Wearable.sent.add(Triple(node.id, path, data))
        return Tasks.forResult(Wearable.sent.size)
    }

    private companion object {
        const val TARGET_NODE_NOT_CONNECTED = 4000
    }
}
