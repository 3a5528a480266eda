/*
 * Returns the login status provider: the alternative repository when the LOGIN_PRISA_PROSER
 * entry's ordinal is 2, otherwise the default one.
 */
package app.player

import app.core.LoginRepoFactory
import unnamed.LoginType
import zx.LoginStatusProvider

object LoginRepoProvider : LoginRepoFactory {
        override fun getLoginRepo(): LoginStatusProvider {
            return when(LoginType.LOGIN_PRISA_PROSER.ordinal) {
                2 -> { ex.AlternativeLoginRepo }
                else -> { dx.DefaultLoginRepo }
            }
        }
}
