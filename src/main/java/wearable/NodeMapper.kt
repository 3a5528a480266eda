/*
 * Converts Wearable API Node objects into AIMNode values, keeping each node's id, display name and
 * nearby flag as string metadata.
 */
package wearable

import com.google.android.gms.wearable.Node
import wr.AIMNode

private fun Node.toAIMNode(): AIMNode {
    return AIMNode(displayName).apply {
        putMetadata("id", this@toAIMNode.id)
        putMetadata("displayName", this@toAIMNode.displayName)
        putMetadata("isNearby", this@toAIMNode.isNearby.toString())
    }
}

internal fun Collection<Node>.toAIMNodes(): List<AIMNode> {
    return map { node ->
        node.toAIMNode()
    }
}
