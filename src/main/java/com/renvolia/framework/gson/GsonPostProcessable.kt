package com.renvolia.framework.gson

/**
 * A model that finishes itself after Gson has filled its fields (see PostProcessingTypeAdapter).
 */
interface GsonPostProcessable {
    fun gsonPostProcess()
}
