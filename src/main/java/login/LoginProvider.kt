/*
 * Defines what every sign-in service implements: config of type T, callback-based sign-in, token,
 * email and user-id lookups, plus logout and cleanup.
 */
package login

import async.AsyncCallback

/**
 * A sign-in service (Google, Facebook, ...). Results come as (result, error) pairs.
 */
abstract class LoginProvider<T> {
    abstract val name: String
    abstract var config: T

    abstract fun loginSignUp(callback: AsyncCallback<Pair<LoginResult?, Exception?>>)
    abstract fun getAccessIDToken(callback: AsyncCallback<Pair<LoginResult?, Exception?>>)
    abstract fun getUserEmailAddress(loginResult: LoginResult, callback: AsyncCallback<String?>)
    abstract fun getUserID(loginResult: LoginResult, callback: AsyncCallback<String?>)
    abstract fun logout()
    abstract fun cleanUp()
}
