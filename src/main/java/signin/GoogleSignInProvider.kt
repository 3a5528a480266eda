/*
 * Implements a Google login provider as a singleton that drives the sign-in activity flow. init
 * must run first, since it builds the sign-in client from a context. loginSignUp and
 * getAccessIDToken then launch the sign-in intent from the current FragmentActivity and park the
 * caller's callback. When that activity reports back, onActivityResult is reached through the
 * lifecycle callback registered by the config setter. It resolves the parked callback with a
 * LoginResult or a localized error, then clears it. The email and ID lookups read the
 * GoogleSignInAccount kept in that result.
 */
package signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import async.AsyncCallback
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import lifecycle.LifecycleCallbacks
import logging.Logger.d
import logging.Logger.e
import logging.Logger.w
import java.lang.ref.WeakReference
import login.LoginProvider
import login.LoginResult
import login.ProviderType

/**
 * Google Sign-In.
 */
object GoogleSignInProvider: LoginProvider<ProviderConfig>(), LifecycleCallbacks {

    // Requesting code, to distinguish result intents.
    private const val RC_SIGN_IN = 9001

    /**
     * Weak, so the singleton does not keep an Activity or other context alive; context returns
     * null once it is collected.
     */
    private var contextRef : WeakReference<Context>? = null

    override val name: String
        get() = ProviderType.GOOGLE.providerName

    /**
     * The initializer does not run this setter, so defaultConfig's lifecycleManager is never
     * registered here.
     */
    override var config: ProviderConfig = ProviderConfig.defaultConfig
        set(value) {
            // Moves the registration from the old config to the new one, so results only arrive
            // through the current lifecycleManager.
            field.lifecycleManager?.removeActivityLifeCycleCallback(this)
            field = value
            value.lifecycleManager?.addActivityLifeCycleCallback(this)
        }

    val context: Context? get() = contextRef?.get()

    // Google
    private var signInClient: GoogleSignInClient? = null

    // Async completion and callbacks when the activity completes by showing the Sign-In view
    private var pendingCallback: AsyncCallback<Pair<LoginResult?, Exception?>>? = null

    /**
     * Clears the client and any waiting callback, so init must run again before another sign-in.
     * The config itself is kept.
     */
    override fun cleanUp() {
        d(this, "cleanUp")
        config.lifecycleManager?.removeActivityLifeCycleCallback(this)
        signInClient = null
        pendingCallback = null
    }

    override fun getAccessIDToken(callback: AsyncCallback<Pair<LoginResult?, Exception?>>) {
        d(this, "getAccessIDToken")
        signIn(callback)
    }

    override fun getUserEmailAddress(loginResult: LoginResult, callback: AsyncCallback<String?>) {
        // A response from any other provider yields null rather than an error.
        val account = (loginResult.providerSpecificResponse as? GoogleSignInAccount)
        if (account == null) {
            w(this, "login result is not from Google")
            callback.onAsyncComplete(null)
        }
        else {
            callback.onAsyncComplete(account.email)
        }
    }

    override fun getUserID(loginResult: LoginResult, callback: AsyncCallback<String?>) {
        val account = (loginResult.providerSpecificResponse as? GoogleSignInAccount)
        if (account == null) {
            w(this, "login result is not from Google")
            callback.onAsyncComplete(null)
        }
        else {
            callback.onAsyncComplete(account.id)
        }
    }

    fun init(context: Context) {
        d(this, "init")
        this.contextRef = WeakReference(context)

        // Configure sign-in to request the user's email and an ID token.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken(context.getString(R.string.web_client_id))
            .build()

        // Build a GoogleSignInClient with the options specified by gso.
        signInClient = GoogleSignIn.getClient(context, gso)
    }

    override fun loginSignUp(callback: AsyncCallback<Pair<LoginResult?, Exception?>>) {
        d(this, "loginSignUp")
        signIn(callback)
    }

    override fun logout() {
        signInClient?.signOut()
    }

    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                d(this, "Sign in was successful")
                // getResult throws ApiException when the task failed, which routes to the catch
                // branch. A null account still gives isLoggedIn true with a null token.
                val account = task.getResult(ApiException::class.java)
                pendingCallback?.onAsyncComplete(Pair(LoginResult(
                    accessToken = account?.idToken,
                    isLoggedIn = true,
                    providerSpecificResponse = account), null))
            } catch (exception: ApiException) {
                e(this, exception, "Sign in failed")
                // errorMessage may return null, so this Exception can have no message.
                pendingCallback?.onAsyncComplete(Pair(null, Exception(errorMessage(exception.statusCode))))
            }
            // Cleared on both branches, so a later result with the same request code cannot
            // complete the callback twice.
            pendingCallback = null
        }
    }

    private fun signIn(callback: AsyncCallback<Pair<LoginResult?, Exception?>>) {
        d(this, "signInToGoogle")
        val activity: Activity? = config.lifecycleManager?.currentActivity

        // The sign-in intent is only launched from a FragmentActivity
        if (activity != null && activity is FragmentActivity) {
            pendingCallback = callback
            // If init has not run, signInClient is null. The callback is then stored, but no
            // intent starts, so it waits until another sign-in replaces it.
            signInClient?.signInIntent?.let { activity.startActivityForResult(it, RC_SIGN_IN) }
        }
    }

    /**
     * Returns a localized message for a Google Sign-In status code.
     */
    private fun errorMessage(statusCode: Int): String? {
        // Without languageStrings every code maps to null, as does any code not listed below.
        val strings = config.languageStrings ?: return null
        return when (statusCode) {
            CommonStatusCodes.SIGN_IN_REQUIRED -> strings.googleSignInRequired
            CommonStatusCodes.INVALID_ACCOUNT -> strings.googleSignInInvalidAccount
            CommonStatusCodes.NETWORK_ERROR -> strings.networkError
            CommonStatusCodes.INTERNAL_ERROR -> strings.googleSignInInternalError
            GoogleSignInStatusCodes.SIGN_IN_FAILED -> strings.googleSignInFailed
            GoogleSignInStatusCodes.SIGN_IN_CANCELLED -> strings.googleSignInCanceled
            GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS -> strings.googleSignInCurrentlyInProgress
            else -> null
        }
    }
}
