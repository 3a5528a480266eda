// Stand-in for the Facebook SDK (sign-in is not reachable here): routes activity results to the login callbacks.
package com.facebook

import android.content.Intent

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic fun create(): CallbackManager = Impl()
    }

    class Impl : CallbackManager {
        val handlers = mutableMapOf<Int, (Int, Intent?) -> Unit>()

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
            handlers[requestCode]?.let { it(resultCode, data); true } ?: false
    }
}
