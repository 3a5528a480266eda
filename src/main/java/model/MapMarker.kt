/*
 * Holds a map marker's coordinates and its optional title and snippet.
 */
package model

data class MapMarker(val latitude: Double, val longitude: Double, val title: String?, val snippet: String?)
