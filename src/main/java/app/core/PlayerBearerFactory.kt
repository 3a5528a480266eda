package app.core

import com.renvolia.templateapp.core.startup.Startup
import lr.LocalBearer
import lr.PlayerProvider
import lr.StreamBearer

/** Builds the bearers of the stations and on-demand items, and holds the players that play them. */
interface PlayerBearerFactory {
    val iPPlayerProvider: PlayerProvider<*, StreamBearer>?
    val localPlayerProvider: PlayerProvider<*, LocalBearer>?

    fun getHQIPBearerForStation(station: Startup.Station, imaAdvert: Startup.Advert?): StreamBearer?
    fun getLQIPBearerForStation(station: Startup.Station, imaAdvert: Startup.Advert?): StreamBearer?
    fun getODIPBearerFor(mediaUrl: String?, mimeType: String?, persistPlaybackPosition: Boolean, imaAdvert: Startup.Advert?): StreamBearer?

    /** Hands the startup's player SDK config to the IP player. */
    fun setIPPlayerProviderConfig(sdk: Startup.ObleNoSdk?)
}
