// Stand-in for Google Sign-In's signed-in account (play-services-auth is not served here).
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount(val id: String?, val email: String?, val idToken: String?)
