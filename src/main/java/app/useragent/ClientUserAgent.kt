package app.useragent

import app.util.AdPlayer

/** The user agent of the client that plays the ads, as macros report it. */
object ClientUserAgent {
    /** The player's name and version, e.g. "ExoPlayer/2.19"; null without a player. */
    fun getClientUA(adPlayer: AdPlayer?): String? = adPlayer?.let { "${it.name}/${it.version}" }
}
