/*
 * Singleton Facebook login provider that turns Facebook SDK login events into AsyncCallback
 * results. init creates the CallbackManager, and assigning config moves the activity-lifecycle
 * listener and the SDK login callback onto that manager. loginSignUp stores the caller's callback
 * and starts the SDK login. The resulting activity result reaches onActivityResult, which feeds it
 * through the CallbackManager into loginCallback, and loginCallback completes and clears the
 * stored callback. Email and ID lookups send a Graph "me" request only for results that carry an
 * SDK login result.
 */
package app.login.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import async.AsyncCallback
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult as FacebookLoginResult
import java.lang.ref.WeakReference
import java.util.ArrayList
import lifecycle.LifecycleCallbacks
import logging.Logger
import login.LoginResult
import login.LoginProvider
import login.ProviderType
import login.LanguageStrings
import org.json.JSONException
import org.json.JSONObject

object FacebookLoginProvider : LoginProvider<LoginConfig>(), LifecycleCallbacks {

    override var config = LoginConfig.defaultConfig
        set(value) {
            // The listener is removed from the old config's lifecycle manager before the new one
            // is added, so this object is never registered with both.
            field.lifecycleManager?.removeActivityLifeCycleCallback(this)
            field = value
            value.lifecycleManager?.addActivityLifeCycleCallback(this)

            // Registration uses the callbackManager present at assignment time, so a manager
            // created later by init is not registered until config is set again.
            unregisterLoginCallback()
            registerLoginCallback()
        }

    /**
     * A weak reference keeps this process-wide singleton from holding the Context alive.
     */
    private var contextRef: WeakReference<Context>? = null

    private var callbackManager: CallbackManager? = null

    /**
     * This is a single slot, so a second loginSignUp before the first finishes replaces the
     * earlier callback, which then never completes.
     */
    private var pendingCallback: AsyncCallback<Pair<LoginResult?, Exception?>>? = null

    val context: Context? get() = contextRef?.get()

    override val name get() = ProviderType.FACEBOOK.providerName

    /**
     * Each branch completes the pending callback and then nulls it, so one login attempt delivers
     * at most one result.
     */
    private val loginCallback = object : FacebookCallback<FacebookLoginResult> {

        override fun onCancel() {
            Logger.d(this@FacebookLoginProvider, "Login - Cancel")
            // A cancel is reported as a pair with neither a result nor an error.
            pendingCallback?.onAsyncComplete(Pair(null, null))
            pendingCallback = null
        }

        override fun onError(exception: FacebookException) {

            Logger.e(this@FacebookLoginProvider, exception, "Login - Error")
            // The error message is null when config has no language strings.
            pendingCallback?.onAsyncComplete(
                Pair(
                    null,
                    Exception(getGenericErrorMessage(config.languageStrings))
                )
            )
            pendingCallback = null
        }

        override fun onSuccess(loginResult: FacebookLoginResult) {
            Logger.d(this@FacebookLoginProvider, "Success - Login")
            // The SDK result is kept as the provider-specific response, which getUserEmailAddress
            // and getUserID require in order to issue Graph requests.
            pendingCallback?.onAsyncComplete(
                Pair(
                    LoginResult(loginResult.accessToken.token, true, loginResult), null
                )
            )
            pendingCallback = null
        }
    }

    private fun onEmailResult(callback: AsyncCallback<String?>, json: JSONObject?, response: GraphResponse?) {

        var email: String? = null
        try {
            Logger.i(this, response.toString())
            // The value is read from the response's JSON rather than the json argument, and a
            // missing "email" field throws JSONException, leaving email null.
            email = response?.jsonObject?.getString("email")
        } catch (e: JSONException) {
            Logger.e(this, e, "Problem retrieving email for user")
        }
        // The callback is always invoked once, with null on any failure.
        callback.onAsyncComplete(email)
    }

    private fun onIdResult(callback: AsyncCallback<String?>, json: JSONObject?, response: GraphResponse?) {

        var id: String? = null
        try {
            Logger.i(this, response.toString())
            // If the response or its JSON is null, id stays null without an exception.
            id = response?.jsonObject?.getString("id")
        } catch (e: JSONException) {
            Logger.e(this, e, "Problem retrieving email for user")
        }
        callback.onAsyncComplete(id)
    }

    /**
     * Calling init again replaces the CallbackManager without re-registering the login callback on
     * the new one.
     */
    fun init(context: Context) {
        Logger.d(this, "init")
        this.contextRef = WeakReference(context)

        callbackManager = CallbackManager.Factory.create()
    }

    private fun registerLoginCallback() {
        LoginManager.getInstance()
            .registerCallback(callbackManager, loginCallback)
    }

    private fun getGenericErrorMessage(strings: LanguageStrings?) = strings?.facebookGenericError

    private fun unregisterLoginCallback() {
        LoginManager.getInstance().unregisterCallback(callbackManager)
    }

    /**
     * The pending callback is dropped without being completed, and callbackManager is kept.
     */
    override fun cleanUp() {
        Logger.d(this, "cleanUp")
        config.lifecycleManager?.removeActivityLifeCycleCallback(this)
        unregisterLoginCallback()
        pendingCallback = null
    }

    override fun getAccessIDToken(callback: AsyncCallback<Pair<LoginResult?, Exception?>>) {
        val token = AccessToken.getCurrentAccessToken()
        // isLoggedIn is false and there is no provider response, so this result yields null from
        // getUserEmailAddress and getUserID. The token is null when there is no current session.
        callback.onAsyncComplete(Pair(LoginResult(token?.token, false, null), null))
    }

    override fun getUserEmailAddress(
        loginResult: LoginResult,
        callback: AsyncCallback<String?>
    ) {
        Logger.d(this, "getUserEmailAddress")
        when (val response = loginResult.providerSpecificResponse) {
            is FacebookLoginResult -> {
                val request =
                    GraphRequest.newMeRequest(response.accessToken) { json, graphResponse ->
                        onEmailResult(
                            callback,
                            json,
                            graphResponse
                        )
                    }
                val parameters = Bundle()
                // Both id and email are requested, and this method reads only email from the
                // response.
                parameters.putString("fields", "id, email")
                request.parameters = parameters
                // The request runs asynchronously, and the callback fires when the Graph response
                // arrives.
                request.executeAsync()
            }
            else -> {
                Logger.w(this, "login result is not from Facebook")
                callback.onAsyncComplete(null)
            }
        }
    }

    override fun getUserID(
        loginResult: LoginResult,
        callback: AsyncCallback<String?>
    ) {
        Logger.d(this, "getUserID")
        when (val response = loginResult.providerSpecificResponse) {
            is FacebookLoginResult -> {
                val request =
                    GraphRequest.newMeRequest(response.accessToken) { json, graphResponse -> onIdResult(callback, json, graphResponse) }
                val parameters = Bundle()
                // The same field set is requested as for email, and only id is read from the
                // response.
                parameters.putString("fields", "id, email")
                request.parameters = parameters
                request.executeAsync()
            }
            else -> {
                Logger.w(this, "login result is not from Facebook")
                callback.onAsyncComplete(null)
            }
        }


    }

    override fun loginSignUp(callback: AsyncCallback<Pair<LoginResult?, Exception?>>) {
        Logger.d(this, "loginSignUp")
        // With no current activity nothing happens, so the callback is neither stored nor ever
        // completed.
        config.lifecycleManager?.currentActivity?.let { activity ->
            // Completed by loginCallback once the login flow finishes
            pendingCallback = callback

            // The email permission is requested together with public_profile so that the later
            // Graph request can return the email field.
            LoginManager.getInstance().logInWithReadPermissions(
                activity,
                ArrayList(listOf("public_profile", "email"))
            )
        }
    }

    override fun logout() {
        Logger.d(this, "logout")
        // Only the SDK session is cleared, and any pending callback stays in place.
        LoginManager.getInstance()?.logOut()
    }

    // -------------------------------------------------
    // region ActivityLifeCycleCallbacks
    // -------------------------------------------------

    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Forwarding activity results is what lets the SDK deliver the outcome to loginCallback,
        // and nothing arrives if callbackManager is still null.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

}
