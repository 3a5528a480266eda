package dx

import zx.LoginStatusProvider

/** The login repository of the default login. */
object DefaultLoginRepo : LoginStatusProvider
