package app.core

/** A new view model of type [T] for one row of an adapter; the row holds it, no store keeps it. */
inline fun <reified T : Any> newRowViewModel(): T = T::class.java.getDeclaredConstructor().newInstance()
