/*
 * Base wearable listener service that logs incoming messages and data events and forwards
 * capability changes to WearableMessenger. It is open so subclasses can override these hooks. The
 * lint suppression covers the service not being registered in a manifest.
 */
package com.renvolia.framework.wearable.android

import android.annotation.SuppressLint
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.MessageEvent
import logging.Logger
import wearable.WearableMessenger

@SuppressLint("Registered")
open class WearableListenerService : com.google.android.gms.wearable.WearableListenerService() {

    override fun onMessageReceived(messageEvent: MessageEvent) {
        // Only logs; message content is not handled here.
        Logger.d(this, "onMessageReceived $messageEvent")
    }

    override fun onDataChanged(dataEvents: DataEventBuffer) {
        for (event in dataEvents) Logger.d(this, "onDataChanged $event")
    }

    override fun onCapabilityChanged(capabilityInfo: CapabilityInfo) {
        // The framework's handling runs first, then the change is logged and forwarded.
        super.onCapabilityChanged(capabilityInfo)
        Logger.d(this, "onCapabilityChanged : ${capabilityInfo.name}")
        WearableMessenger.onCapabilityChanged(capabilityInfo = capabilityInfo)
    }

}
