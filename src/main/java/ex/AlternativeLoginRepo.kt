package ex

import zx.LoginStatusProvider

/** The login repository of the alternative login backend. */
object AlternativeLoginRepo : LoginStatusProvider
