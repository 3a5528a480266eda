/*
 * Calls a receiver block with a given scope as its receiver.
 */
package app.mainthread

import kotlinx.coroutines.CoroutineScope

internal class ScopedBlockRunner<T>(private val block: suspend CoroutineScope.() -> T) {

    suspend fun run(scope: CoroutineScope) = block(scope)
}
