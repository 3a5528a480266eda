package com.obleno.cylalix.plugin

import adsession.Partner
import ads.module.ModuleEventBroadcaster
import android.content.Context
import app.cylalix.CylalixTrackingModel
import com.obleno.cylalix.plugin.internal.CylalixModelInterface
import cylalix.tracking.CylalixEventListener

/** Owns the Open Measurement model, which the ad events reaching [eventListener] drive. */
object CylalixPlugin {
    var cylalixModel: CylalixModelInterface? = null
    private val eventListener = CylalixEventListener()

    fun initialize(context: Context) {
        cylalixModel ?: run { cylalixModel = CylalixTrackingModel(context).apply { initialize() } }
        ModuleEventBroadcaster.add(eventListener)
    }
}

/** The integration partner named to Open Measurement. */
object OmidPartner {
    val partner: Partner = Partner.createPartner("Obleno", "1.0")
}
