// Stand-in for Google Sign-In's client (play-services-auth is not served here).
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient(private val context: Context, private val options: GoogleSignInOptions) {
    /** Asks for the account, with the email and an ID token for the server client id when the options request them. */
    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN).setPackage(context.packageName)
            .putExtra("requestEmail", options.requestEmail).putExtra("serverClientId", options.serverClientId)

    fun signOut(): Task<Void> = Tasks.forResult(null)
}
