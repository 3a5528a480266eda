// Stand-in for the Wear OS Wearable API (com.google.android.gms:play-services-wearable): the nodes this device is
// connected to. No watch can be paired here, so the connected list holds only what Wearable.nodes holds.
package com.google.android.gms.wearable

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class NodeClient internal constructor() {
    val connectedNodes: Task<List<Node>>
        get() = Tasks.forResult(Wearable.nodes.toList())
}
