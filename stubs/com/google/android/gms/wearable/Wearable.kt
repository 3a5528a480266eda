// Stand-in for the Wear OS Wearable API (com.google.android.gms:play-services-wearable): the entry point to the
// clients, over one in-process data layer (connected nodes, added message listeners, sent messages).
package com.google.android.gms.wearable

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

object Wearable {
    internal val nodes = CopyOnWriteArrayList<Node>()
    internal val listeners = LinkedHashSet<MessageClient.OnMessageReceivedListener>()
    internal val sent = CopyOnWriteArrayList<Triple<String, String, ByteArray>>()
    internal val capabilities = mutableMapOf<String, Set<Node>>()

    @JvmStatic
    fun getMessageClient(context: Context) = MessageClient(context)

    @JvmStatic
    fun getNodeClient(context: Context) = NodeClient()

    @JvmStatic
    fun getCapabilityClient(context: Context) = CapabilityClient()
}
