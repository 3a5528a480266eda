// Stand-in for the Wear OS Wearable API (com.google.android.gms:play-services-wearable): the capabilities that
// connected nodes advertise, held in Wearable.capabilities.
package com.google.android.gms.wearable

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class CapabilityClient internal constructor() {
    /** Each capability with the connected nodes that advertise it ([nodeFilter] [FILTER_REACHABLE]: reachable ones only). */
    fun getAllCapabilities(nodeFilter: Int): Task<Map<String, CapabilityInfo>> {
        val connected = Wearable.nodes.toList()
        val result = Wearable.capabilities.mapValues { (name, nodes) ->
            val reachable = nodes.filter { it in connected }.toSet()
            object : CapabilityInfo {
                override val name = name
                override val nodes = reachable
            }
        }
        return Tasks.forResult(result)
    }

    companion object {
        const val FILTER_REACHABLE = 1
    }
}

interface CapabilityInfo {
    val name: String
    val nodes: Set<Node>
}
