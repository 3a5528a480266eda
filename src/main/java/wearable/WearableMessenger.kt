/*
 * Implements a Messenger over the Wearable API. init registers the message listener, loads the
 * required capability names from resources and requests all reachable capabilities. Those results
 * flow through onCapabilityChanged into nodeCapabilities and then into nearbyNodes. A node is kept
 * in nearbyNodes only while it is nearby and advertises every required capability, and changes to
 * that set reach the listener as AIMNode lists. Sending first checks Wearable API availability,
 * and messages on the shared path are decoded as UTF-8 and forwarded with the sender's endpoint.
 * init must run first, because the sending overloads need the stored context.
 */
package wearable

import android.content.Context
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import logging.Logger
import com.renvolia.templateapp.R
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import rw.DeviceUtils
import wr.Endpoint
import wr.Message
import wr.Messenger
import wr.MessengerListener

/**
 * Exchanges messages with connected wearable nodes through the Wearable API.
 */
@Suppress("TooManyFunctions")
internal object WearableMessenger : Messenger<WearableConfig>() {

    /**
     * Sending and receiving both use this path, and incoming messages on any other path are logged
     * but not forwarded.
     */
    private const val WEARABLE_MESSAGE_PATH = "/WEARABLE_MESSAGE_PATH"

    /**
     * The context is held weakly so the singleton does not keep it alive; once it is collected,
     * the sendMessage overloads do nothing.
     */
    private var appContext: WeakReference<Context>? = null
    private var listener: MessengerListener? = null
    private var config: WearableConfig = WearableConfig.defaultConfig
    /**
     * Holds the capability names collected per node from capability results; a name is removed
     * when the node drops out of that capability's node set.
     */
    private val nodeCapabilities = mutableMapOf<Node, MutableList<String>>()
    /**
     * This is empty until init loads it, and while it is empty updateNodeCompatibility removes
     * every node it checks.
     */
    private var requiredCapabilities: Array<out String> = arrayOf()
    /**
     * Nodes that are nearby and advertise every required capability, keyed by node id. Callbacks
     * update it while getConnectedNodeIds reads it on a worker thread.
     */
    private val nearbyNodes = ConcurrentHashMap<String, Node>()
    /**
     * The listener is stored once so that the same instance is the one passed to addListener.
     */
    private val messageListener: MessageClient.OnMessageReceivedListener =
        MessageClient.OnMessageReceivedListener {
            onMessageReceived(it)
        }

    @Suppress("ReplaceSingleLineLet")
    private val context: Context?
        get() {
            // This is null both before init and after the referenced Context has been collected.
            return appContext?.let { context ->
                context.get()
            }
        }

    /**
     * Tasks.await blocks until the node query finishes and throws on the main thread or when the
     * query fails. The method returns the ids that are both connected and compatible; for example,
     * connected {a, b} with nearbyNodes {b, c} gives [b].
     */
    fun getConnectedNodeIds(context: Context): Collection<String> {
        val compatibleIds = mutableListOf<String>()
        val nodeIds = Tasks.await(Wearable.getNodeClient(context).connectedNodes)
            .map { node ->
                node.id
            }
        nodeIds.forEach { nodeId ->
            if (nearbyNodes.containsKey(nodeId)) {
                compatibleIds.add(nodeId)
            }
        }
        return compatibleIds
    }

    /**
     * This only logs the connected nodes and never changes nearbyNodes.
     */
    private fun onConnectedNodesResult(messenger: WearableMessenger, task: Task<*>) {
        if (task.isSuccessful) {
            Logger.d(
                this,
                "Connected nodes :\n" + (task.result as Iterable<*>).joinToString("\n")
            )
        } else {
            task.exception?.let { exception ->
                Logger.w(messenger, exception, "Could not obtain connected nodes")
            } ?: Logger.w(messenger, "Could not obtain connected nodes")
        }
    }

    /**
     * On success, each CapabilityInfo is passed through onCapabilityChanged exactly as a live
     * change would be.
     */
    private fun onCapabilitiesResult(
        context: Context,
        messenger: WearableMessenger,
        task: Task<Map<String, CapabilityInfo>>
    ) {
        if (task.isSuccessful) {
            onMapEntryObtained(task.result.entries, context)
        } else {
            task.exception?.let { exception ->
                Logger.w(messenger, exception, "Could not obtain watch capabilities")
            } ?: Logger.w(messenger, "Could not obtain watch capabilities")
        }
    }

    private fun onMapEntryObtained(
        entries: Set<Map.Entry<String, CapabilityInfo>>,
        context: Context
    ) {
        entries.forEach { entry ->
            onCapabilityChanged(entry.value)
        }
        // The label names the other side: on a wear device the reported capabilities are the
        // phone's, and otherwise they are the wearable's.
        Logger.d(
            this,
            (if (DeviceUtils.isWearDevice(context)) "Phone" else "Wearable") + " capabilities :\n"
                    + nodeCapabilities.entries.joinToString("\n") { capabilities ->
                capabilities.key.displayName + ": " + capabilities.value.joinToString()
            } + " "
        )
    }

    /**
     * The callback receives false on failure after the error is logged; the success path goes
     * through BooleanCallbackAdapter, which wraps the same callback.
     */
    private fun checkWearableApi(context: Context, callback: (Boolean) -> Unit) {
        val availabilityTask = GoogleApiAvailability.getInstance().checkApiAvailability(
            Wearable.getMessageClient(context)
        )
        val onAvailable = BooleanCallbackAdapter(callback)
        availabilityTask.addOnSuccessListener(onAvailable)
        availabilityTask.addOnFailureListener { exception ->
            onWearableApiFailure(this, callback, exception)
        }
    }

    private fun onWearableApiFailure(
        messenger: WearableMessenger,
        callback: (Boolean) -> Unit,
        exception: Exception
    ) {
        Logger.w(messenger, exception, "Wearable API not available")
        callback.invoke(false)
    }

    /**
     * The payload is decoded as UTF-8 twice, once for the log and once for the message. The
     * endpoint carries the sender's node id and an empty metadata map.
     */
    private fun onMessageReceived(event: MessageEvent) {
        Logger.i(
            this,
            "OnMessage received, message : " + event.path + " : data : " + String(
                event.data,
                Charsets.UTF_8
            )
        )
        if (event.path == WEARABLE_MESSAGE_PATH) {
            val message = IncomingMessage(String(event.data, Charsets.UTF_8))
            listener?.onReceive(
                message, Endpoint(event.sourceNodeId, this, HashMap<String, Serializable>())
            )
        }
    }

    /**
     * Reconciles one capability's current node set in two passes. First, every known node missing
     * from the set loses the name, and if that node is in nearbyNodes it is rechecked. Then every
     * node in the set gains the name once and is rechecked. For example, with required [x, y] and
     * node N holding [x], an update for y that lists N gives N [x, y], and N enters nearbyNodes if
     * it is nearby.
     */
    fun onCapabilityChanged(capabilityInfo: CapabilityInfo) {
        val infoNodes = capabilityInfo.nodes.toList()
        val name = capabilityInfo.name
        // An empty node set means no node has this capability any more, so the name is stripped
        // from every known node.
        nodeCapabilities.entries.forEach { entry ->
            if (infoNodes.isEmpty() || !containsNodeId(infoNodes, entry.key.id)) {
                entry.value.remove(name)
                // Only nodes already in nearbyNodes are rechecked here, since losing a capability
                // can only take a node out.
                nearbyNodes[entry.key.id]?.let { node -> updateNodeCompatibility(node, entry.value) }
            }
        }
        infoNodes.forEach { node ->
            val capabilities = nodeCapabilities[node] ?: mutableListOf()
            // The name is added only if it is absent, so repeated results for the same capability
            // keep each name once.
            if (name !in capabilities && node != null) {
                capabilities.add(name)
            }
            node?.let {
                nodeCapabilities[node] = capabilities
                updateNodeCompatibility(node, nodeCapabilities[node] ?: emptyList())
            }
        }
    }

    /**
     * When either list is empty, the node is dropped without notifying the listener. Otherwise, a
     * compatible node notifies the listener on every check, even if it was already present. A
     * removal notifies the listener only when the node was actually in the set.
     */
    private fun updateNodeCompatibility(node: Node, capabilities: List<String>) {
        if (requiredCapabilities.isNotEmpty() && capabilities.isNotEmpty()) {
            if (requiredCapabilities.all { capability ->
                    capability in capabilities
                } && node.isNearby) {
                Logger.d(this, "Compatible node found $node")
                nearbyNodes[node.id] = node
                listener?.onConnectedNodesChanged(
                    this,
                    nearbyNodes.values.toAIMNodes()
                )
            } else {
                nearbyNodes.remove(node.id)?.let { removed ->
                    Logger.d(this, "No longer compatible $removed")
                    listener?.onConnectedNodesChanged(
                        this,
                        nearbyNodes.values.toAIMNodes()
                    )
                }
            }
            return
        }
        nearbyNodes.remove(node.id)
    }

    /**
     * Nodes are matched by id rather than by Node equality.
     */
    private fun containsNodeId(nodes: List<Node>, id: String): Boolean {
        for (node in nodes) {
            if (node.id == id) {
                return true
            }
        }
        return false
    }

    /**
     * Both queries complete asynchronously. Until the capability result arrives, nearbyNodes stays
     * empty and getConnectedNodeIds returns nothing.
     */
    fun init(context: Context) {
        Logger.d(this, "init")
        appContext = WeakReference<Context>(context)
        requiredCapabilities = context.resources.getStringArray(R.array.android_wear_capabilities)
        Logger.d(this, "My capabilities :\n" + requiredCapabilities.joinToString())
        Wearable.getMessageClient(context).addListener(messageListener)
        Wearable.getCapabilityClient(context).getAllCapabilities(CapabilityClient.FILTER_REACHABLE).addOnCompleteListener { task ->
            onCapabilitiesResult(
                context,
                this,
                task
            )
        }
        Wearable.getNodeClient(context).connectedNodes.addOnCompleteListener { task ->
            onConnectedNodesResult(this, task)
        }
    }

    /**
     * This does nothing when init was never called or the context has been collected. Otherwise,
     * the send waits for the availability check.
     */
    override fun sendMessage(message: Message) {
        context?.let { context ->
            checkWearableApi(context, SendWhenAvailable(message, context))
        }
    }

    override fun setListener(listener: MessengerListener?) {
        this.listener = listener
    }

    override fun getConfig(): WearableConfig = config

    override fun setConfig(config: WearableConfig) {
        this.config = config
    }

    /**
     * This works like the other overload, except that the adapter also receives the target
     * endpoint.
     */
    override fun sendMessage(
        message: Message,
        to: Endpoint
    ) {
        context?.let { context ->
            checkWearableApi(context, SendToNodeWhenAvailable(message, context, to))
        }
    }

    /**
     * The message's data is sent as bytes on the shared path, and the outcome reaches the listener
     * through onSent or onError.
     */
    fun sendMessageToNode(context: Context, message: Message, nodeId: String) {
        Wearable.getMessageClient(context)
            .sendMessage(nodeId, WEARABLE_MESSAGE_PATH, message.data.toByteArray())
            .addOnSuccessListener { result ->
                onSendSuccess(this, message, result)
            }
            .addOnFailureListener { exception ->
                onSendFailure(this, message, exception)
            }
    }

    /**
     * The result is the request id returned by MessageClient.sendMessage, and it is only logged.
     */
    private fun onSendSuccess(
        messenger: WearableMessenger,
        message: Message,
        result: Int?
    ) {
        Logger.d(
            this,
            "Send message onSuccess, message : $message" +
                    " : result $result"
        )
        listener?.let { target -> target.onSent(message) }
    }

    /**
     * A failure is logged and reported through onError, and the message is not resent.
     */
    private fun onSendFailure(
        messenger: WearableMessenger,
        message: Message,
        exception: Exception
    ) {
        Logger.w(
            messenger,
            exception,
            "Send message onFailure, message : $message"
        )
        listener?.let { target -> target.onError(message) }
    }
}
