/*
 * Adapts a coroutine continuation into a Boolean callback that resumes it with the value given.
 */
package app.syrofen

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class BoolContinuationCallback(private val continuation: Continuation<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        continuation.resume(value)
    }
}
