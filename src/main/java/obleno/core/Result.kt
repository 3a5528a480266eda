/*
 * Holds a success value or a Throwable failure; internal constructors restrict creating either
 * case to this module.
 */
package obleno.core

sealed class Result<SUCCESS, FAILURE : Throwable>(var success: SUCCESS?, var failure: FAILURE?) {

    class Success<SUCCESS, FAILURE : Throwable> internal constructor(success: SUCCESS?) : Result<SUCCESS, FAILURE>(success, null)
    class Failure<SUCCESS, FAILURE : Throwable> internal constructor(failure: FAILURE) : Result<SUCCESS, FAILURE>(null, failure)
}
