package model

/** Told when a map view's map can be used. */
fun interface MapListener {
    fun onMapReady()
}
