/*
 * Signs in through GoogleSignInProvider from a running MainActivity. The provider starts the
 * sign-in activity for result, and the test hands a result back to that activity through the
 * shadow. A successful result carries an account bundle whose idToken becomes the login's
 * accessToken. Once config supplies language strings, a cancelled result fails with the configured
 * cancel text.
 */
package signin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.renvolia.templateapp.MainActivity
import com.renvolia.templateapp.TemplateApplication
import login.LanguageStrings
import login.LoginResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleSignInProviderTest {
    @Test
    fun signsInFromTheActivityResultAndNamesFailures() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var result: Pair<LoginResult?, Exception?>? = null
        GoogleSignInProvider.loginSignUp { result = it }
        // The provider is given no activity, yet the request is found on the one just set up.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GoogleSignIn.ACTION_SIGN_IN to "templateapp-web-client", request.intent.action to request.intent.getStringExtra("serverClientId"))
        val account = Bundle().apply { putString("id", "42"); putString("email", "a@b.c"); putString("idToken", "tok") }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account))
        assertEquals("tok", result?.first?.accessToken)
        var email: String? = null
        // Reads the email from the account of the login just received.
        GoogleSignInProvider.getUserEmailAddress(result!!.first!!) { email = it }
        assertEquals("a@b.c", email)

        GoogleSignInProvider.config = ProviderConfig((activity.application as TemplateApplication).lifecycleManager,
            LanguageStrings(googleSignInCanceled = "Sign-in cancelled"))
        GoogleSignInProvider.getAccessIDToken { result = it }
        val again = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_CANCELED,
            Intent().putExtra(GoogleSignIn.EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_CANCELLED))
        // No login comes back, and the exception message is the googleSignInCanceled text.
        assertEquals(null to "Sign-in cancelled", result?.first to result?.second?.message)
    }
}
