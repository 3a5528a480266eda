package com.obleno.datacollector.internal.model

/** One sensor of the device profile; the nullable fields are null when the profile did not carry them. */
data class SensorModel(
        val type: Int,
        val key: String?,
        val isDefault: Boolean,
        val name: String,
        val vendor: String,
        val version: Int,
        val power: Double,
        val resolution: Double,
        val minDelay: Int,
        val maximumRange: Double,
        val fifoMaxEventCount: Int?,
        val fifoReservedEventCount: Int?,
        val maxDelay: Int?,
        val reportingMode: Int?
)
