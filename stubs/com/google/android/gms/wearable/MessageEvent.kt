// Stand-in for the Wear OS Wearable API (com.google.android.gms:play-services-wearable): a message from a node.
package com.google.android.gms.wearable

interface MessageEvent {
    val data: ByteArray
    val path: String
    val sourceNodeId: String
}
