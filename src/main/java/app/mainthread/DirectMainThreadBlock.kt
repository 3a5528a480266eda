package app.mainthread

import kotlinx.coroutines.CoroutineScope

/**
 * Runs the block in the caller's coroutine, as it is; AdUtils picks it when the caller is on the
 * main thread already, or has logged that it is not.
 */
class DirectMainThreadBlock<T>(private val block: suspend CoroutineScope.() -> T) : suspend (CoroutineScope) -> T {
    override suspend fun invoke(scope: CoroutineScope): T = block(scope)
}

typealias OnMainThreadBlock<T> = DirectMainThreadBlock<T>

typealias LoggedMainThreadBlock<T> = DirectMainThreadBlock<T>
