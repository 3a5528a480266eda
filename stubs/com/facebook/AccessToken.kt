// Stand-in for the Facebook SDK (sign-in is not reachable here): the signed-in user's token.
package com.facebook

class AccessToken(val token: String, val userId: String?) {
    companion object {
        private var current: AccessToken? = null

        @JvmStatic fun getCurrentAccessToken(): AccessToken? = current
        @JvmStatic fun setCurrentAccessToken(token: AccessToken?) { current = token }
    }
}
