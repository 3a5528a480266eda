// Stand-in for the Wear OS Wearable API (com.google.android.gms:play-services-wearable): a device in the Wear network.
package com.google.android.gms.wearable

interface Node {
    val id: String
    val displayName: String
    val isNearby: Boolean
}
