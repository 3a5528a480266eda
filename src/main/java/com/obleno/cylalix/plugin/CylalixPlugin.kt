package com.obleno.cylalix.plugin

import adsession.Partner
import android.content.Context
import app.cylalix.CylalixTrackingModel
import com.obleno.cylalix.plugin.internal.CylalixModelInterface

/** Owns the Open Measurement model that the ad events drive. */
object CylalixPlugin {
    var cylalixModel: CylalixModelInterface? = null

    fun initialize(context: Context) {
        cylalixModel ?: run { cylalixModel = CylalixTrackingModel(context).apply { initialize() } }
    }
}

/** The integration partner named to Open Measurement. */
object OmidPartner {
    val partner: Partner = Partner.createPartner("Obleno", "1.0")
}
