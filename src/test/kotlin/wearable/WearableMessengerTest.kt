/*
 * Checks, under Robolectric, that WearableMessenger finds a compatible watch and exchanges a
 * message with it in each direction. The test first marks Google Play services as installed, pairs
 * the watch through Wearable.nodes, registers a MessengerListener that logs each callback, and
 * reports the watch's capability through a created WearableListenerService. It then sends "hello"
 * and runs the main looper until the send is reported. Finally it delivers "hi" from the watch to
 * every registered message listener, and one assertion on the log checks both what the callbacks
 * reported and their order.
 */
package wearable

import android.content.pm.PackageInfo
import android.os.Looper
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import com.renvolia.framework.wearable.android.WearableListenerService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import wr.AIMNode
import wr.Endpoint
import wr.Message
import wr.Messenger
import wr.MessengerListener

@RunWith(RobolectricTestRunner::class)
class WearableMessengerTest {
    /**
     * Each listener callback appends one line here, and the last assertion compares the whole
     * list, so order matters.
     */
    private val events = mutableListOf<String>()
    private val watch = object : Node {
        override val id = "watch-1"
        override val displayName = "Pixel Watch"
        override val isNearby = true
    }

    private fun capability(vararg nodes: Node) = object : CapabilityInfo {
        override val name = "renvolia_wear_app"
        override val nodes = nodes.toSet()
    }

    /**
     * Wearable.nodes is shared across tests, so the paired watch is removed after each one.
     */
    @After
    fun unpair() = Wearable.nodes.clear()

    @Test
    fun compatibleWatchIsFoundAndMessagedBothWays() {
        // The app's start has initialised the messenger; Google Play services is on the device
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        Wearable.nodes.add(watch)
        WearableMessenger.setListener(object : MessengerListener {
            override fun onReceive(message: Message, from: Endpoint) { events += "received ${message.data} from ${from.id}" }
            override fun onConnectedNodesChanged(messenger: Messenger<*>, nodes: List<AIMNode>) {
                events += "nodes ${nodes.map { it.metadata["id"] }}"
            }
            override fun onSent(message: Message) { events += "sent ${message.data}" }
            override fun onError(message: Message) { events += "error ${message.data}" }
        })
        // The service is built through Robolectric so that its onCreate runs before it is told of
        // the capability.
        val service = Robolectric.buildService(WearableListenerService::class.java).create().get()
        service.onCapabilityChanged(capability(watch))

        WearableMessenger.sendMessage(IncomingMessage("hello"))
        val deadline = System.currentTimeMillis() + 2000
        // Runs queued main-looper tasks until the send is reported. It gives up after 2000 ms, so
        // a lost callback fails the assertions below instead of hanging.
        while ("sent hello" !in events && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idle()
        // In each sent entry, the second value is the path and the third is the payload bytes.
        assertEquals("/WEARABLE_MESSAGE_PATH hello", Wearable.sent.last().let { "${it.second} ${String(it.third)}" })

        // The loop iterates over a copy, so a listener that changes Wearable.listeners while
        // handling the event does not disturb it.
        Wearable.listeners.toList().forEach {
            it.onMessageReceived(object : MessageEvent {
                override val data = "hi".toByteArray()
                override val path = "/WEARABLE_MESSAGE_PATH"
                override val sourceNodeId = "watch-1"
            })
        }
        // The nodes callback from the capability change must come first, ahead of both messages.
        assertEquals(listOf("nodes [watch-1]", "sent hello", "received hi from watch-1"), events)
    }
}
