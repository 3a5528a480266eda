// Stand-in for the Facebook SDK (sign-in is not reachable here): a successful login.
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(val accessToken: AccessToken)
