// Stand-in for Google Sign-In's status codes (play-services-auth is not served here).
package com.google.android.gms.auth.api.signin

object GoogleSignInStatusCodes {
    const val SIGN_IN_FAILED = 12500
    const val SIGN_IN_CANCELLED = 12501
    const val SIGN_IN_CURRENTLY_IN_PROGRESS = 12502
}
