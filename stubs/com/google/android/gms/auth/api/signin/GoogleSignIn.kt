// Stand-in for Google Sign-In (play-services-auth, not served here): the sign-in intent is answered by whatever
// activity handles its action, whose result extras carry the account or the failure status.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    const val EXTRA_ACCOUNT = "googleSignInAccount"
    const val EXTRA_STATUS = "googleSignInStatus"

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(context, options)

    /** The account in the result's extras (id, email, idToken), else the failure status code it names. */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val account: Bundle? = data?.getBundleExtra(EXTRA_ACCOUNT)
        if (account != null) {
            return Tasks.forResult(GoogleSignInAccount(account.getString("id"), account.getString("email"), account.getString("idToken")))
        }
        val code = data?.getIntExtra(EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_CANCELLED) ?: CommonStatusCodes.INTERNAL_ERROR
        return Tasks.forException(ApiException(Status(code)))
    }
}
