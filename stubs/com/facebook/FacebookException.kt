// Stand-in for the Facebook SDK (sign-in is not reachable here): an SDK error.
package com.facebook

open class FacebookException(message: String?) : RuntimeException(message)
