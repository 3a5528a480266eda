package model

/** A stored Mercury event; only its id is known from the DAO. */
data class MercuryEvent(val id: String?)
