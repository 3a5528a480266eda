package wearable

import android.content.Context
import com.google.android.gms.tasks.OnSuccessListener
import wr.Endpoint
import wr.Message
import java.util.concurrent.Executors

/** How the watch link is set up; it has no settings yet. */
class WearableConfig {
    companion object {
        val defaultConfig = WearableConfig()
    }
}

data class IncomingMessage(override val data: String) : Message

/** Hands a successful check on as true. */
class BooleanCallbackAdapter(private val callback: (Boolean) -> Unit) : OnSuccessListener<Void?> {
    override fun onSuccess(result: Void?) = callback(true)
}

/** Reads connected nodes off the main thread, since Tasks.await may not run on it. */
private val sender = Executors.newSingleThreadExecutor()

/** Once the Wearable API is there, sends [message] to every connected compatible node. */
class SendWhenAvailable(private val message: Message, private val context: Context) : (Boolean) -> Unit {
    override fun invoke(available: Boolean) {
        if (!available) return
        sender.execute {
            WearableMessenger.getConnectedNodeIds(context).forEach { WearableMessenger.sendMessageToNode(context, message, it) }
        }
    }
}

/** Once the Wearable API is there, sends [message] to [to]. */
class SendToNodeWhenAvailable(private val message: Message, private val context: Context, private val to: Endpoint) :
    (Boolean) -> Unit {
    override fun invoke(available: Boolean) {
        if (available) WearableMessenger.sendMessageToNode(context, message, to.id)
    }
}
