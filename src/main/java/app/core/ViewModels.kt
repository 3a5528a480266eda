package app.core

/** A new view model of type [T] for one row of an adapter; the row holds it, no store keeps it. */
inline fun <reified T : Any> recyclerViewAdapterAIMViewModelLazy(): T = T::class.java.getDeclaredConstructor().newInstance()
