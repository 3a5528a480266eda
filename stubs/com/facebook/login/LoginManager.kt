// Stand-in for the Facebook SDK (sign-in is not reachable here): the login is asked of whatever activity handles
// ACTION_LOGIN; its result carries "access_token" and "user_id", or an "error", or is cancelled.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException

class LoginManager private constructor() {

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        (callbackManager as? CallbackManager.Impl)?.handlers?.put(REQUEST_CODE) { resultCode, data ->
            val token = data?.getStringExtra("access_token")
            when {
                resultCode == Activity.RESULT_CANCELED -> callback.onCancel()
                token == null -> callback.onError(FacebookException(data?.getStringExtra("error") ?: "No access token"))
                else -> AccessToken(token, data.getStringExtra("user_id")).let {
                    AccessToken.setCurrentAccessToken(it)
                    callback.onSuccess(LoginResult(it))
                }
            }
        }
    }

    fun unregisterCallback(callbackManager: CallbackManager?) {
        (callbackManager as? CallbackManager.Impl)?.handlers?.remove(REQUEST_CODE)
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        // The login intent goes to whichever activity in this app's own package handles
        // ACTION_LOGIN; the Facebook SDK instead signs in through the Facebook app or a browser
        // tab.
        activity.startActivityForResult(
            Intent(ACTION_LOGIN).setPackage(activity.packageName).putStringArrayListExtra("permissions", ArrayList(permissions)),
            REQUEST_CODE
        )
    }

    fun logOut() = AccessToken.setCurrentAccessToken(null)

    companion object {
        const val ACTION_LOGIN = "com.facebook.LOGIN"
        const val REQUEST_CODE = 0xface
        private val instance = LoginManager()

        @JvmStatic fun getInstance() = instance
    }
}
