/*
 * Supplies the Cast framework's configuration: it targets the default media receiver application
 * and registers no extra session providers.
 */
package com.renvolia.framework.cast.v3

import android.content.Context
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import cast.session.SessionProvider
import logging.Logger

class CastOptionsProvider : OptionsProvider {

    override fun getAdditionalSessionProviders(appContext: Context): List<SessionProvider>? {
        // Returning null adds no session providers beyond the framework's own.
        return null
    }

    override fun getCastOptions(context: Context): CastOptions {
        Logger.d(this, "getCastOptions")

        // Each call builds a new options object in which only the receiver application ID is set;
        // everything else keeps the builder defaults.
        return CastOptions.Builder()
            .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
            .build()

    }

}
