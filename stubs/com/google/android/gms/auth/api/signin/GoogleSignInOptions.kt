// Stand-in for Google Sign-In's options (play-services-auth is not served here).
package com.google.android.gms.auth.api.signin

/**
 * Keeps only the email request and the server client id for an ID token, and the Builder starts
 * from a copy of the given options.
 */
class GoogleSignInOptions private constructor(val requestEmail: Boolean, val serverClientId: String?) {
    class Builder(options: GoogleSignInOptions) {
        private var email = options.requestEmail
        private var clientId = options.serverClientId
        fun requestEmail() = apply { email = true }
        fun requestIdToken(serverClientId: String) = apply { clientId = serverClientId }
        fun build() = GoogleSignInOptions(email, clientId)
    }

    companion object {
        @JvmField val DEFAULT_SIGN_IN = GoogleSignInOptions(false, null)
    }
}
