package app.core

import zx.LoginStatusProvider

/** Picks the app's login repository. */
interface LoginRepoFactory {
    fun getLoginRepo(): LoginStatusProvider
}
