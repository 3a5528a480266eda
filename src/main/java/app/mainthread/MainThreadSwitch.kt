/*
 * Runs a suspend block on the Android main looper and returns its result, callable directly or as
 * a function taking a scope.
 */
package app.mainthread

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.withContext

public class MainThreadSwitch<T>(private val block: suspend CoroutineScope.() -> T) : suspend (CoroutineScope) -> T {

    /**
     * The passed scope is ignored; run builds its own.
     */
    override suspend fun invoke(scope: CoroutineScope): T = run()

    public suspend fun run(): T {
        // A new dispatcher is made on every call.
        val mainCoroutineDispatcher =
            Handler(Looper.getMainLooper()).asCoroutineDispatcher("MainThreadHandlerDispatcher")

        // Runs the block with the main thread scope as its receiver
        return withContext(mainCoroutineDispatcher) {
            ScopedBlockRunner(block).run(this)
        }
    }
}
