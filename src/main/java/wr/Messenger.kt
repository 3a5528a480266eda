package wr

import java.io.Serializable

/** Exchanges text messages with other devices ([Endpoint]s) of one kind of link, set up by [C]. */
abstract class Messenger<C> {
    abstract fun sendMessage(message: Message)
    abstract fun sendMessage(message: Message, to: Endpoint)
    abstract fun setListener(listener: MessengerListener?)
    abstract fun getConfig(): C
    abstract fun setConfig(config: C)
}

interface Message {
    val data: String
}

/** A device a message comes from or goes to, reached through [messenger]. */
class Endpoint(val id: String, val messenger: Messenger<*>, val metadata: HashMap<String, Serializable>)

interface MessengerListener {
    fun onReceive(message: Message, from: Endpoint)
    fun onConnectedNodesChanged(messenger: Messenger<*>, nodes: List<AIMNode>)
    fun onSent(message: Message)
    fun onError(message: Message)
}

/** A device that can be messaged, with what is known of it. */
class AIMNode(val name: String) {
    val metadata = HashMap<String, String>()

    fun putMetadata(key: String, value: String) {
        metadata[key] = value
    }
}
