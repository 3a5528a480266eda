// Stand-in for the Facebook SDK (sign-in is not reachable here): the outcome of a login.
package com.facebook

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}
