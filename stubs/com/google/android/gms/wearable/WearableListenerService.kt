// Stand-in for the Wear OS Wearable API (com.google.android.gms:play-services-wearable): the service the Wear
// data layer calls with messages, data changes and capability changes.
package com.google.android.gms.wearable

import android.app.Service
import android.content.Intent
import android.os.IBinder

interface DataEvent

class DataEventBuffer(private val events: List<DataEvent>) : Iterable<DataEvent> {
    override fun iterator() = events.iterator()
}

abstract class WearableListenerService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
    open fun onMessageReceived(messageEvent: MessageEvent) {}
    open fun onDataChanged(dataEvents: DataEventBuffer) {}
    open fun onCapabilityChanged(capabilityInfo: CapabilityInfo) {}
}
