// Stand-in for the Cast framework (play-services-cast-framework is not served; Cast receivers are
// hosts that aren't here): the options an app's OptionsProvider gives, found the way the framework
// finds it, through the manifest's OPTIONS_PROVIDER_CLASS_NAME meta-data.
package com.google.android.gms.cast.framework

import android.content.Context
import android.content.pm.PackageManager

class CastOptions private constructor(val receiverApplicationId: String?) {
    class Builder {
        private var receiverApplicationId: String? = null
        fun setReceiverApplicationId(id: String) = apply { receiverApplicationId = id }
        fun build() = CastOptions(receiverApplicationId)
    }
}

abstract class SessionProvider(val context: Context, val category: String)

interface OptionsProvider {
    fun getCastOptions(context: Context): CastOptions
    fun getAdditionalSessionProviders(appContext: Context): List<SessionProvider>?
}

class CastContext private constructor(val castOptions: CastOptions) {
    companion object {
        const val OPTIONS_PROVIDER_CLASS_NAME_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME"
        private var instance: CastContext? = null

        @JvmStatic
        fun getSharedInstance(context: Context): CastContext = instance ?: run {
            val app = context.applicationContext
            val name = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY)
                ?: throw IllegalStateException("No $OPTIONS_PROVIDER_CLASS_NAME_KEY meta-data in the manifest")
            val provider = Class.forName(name).getDeclaredConstructor().newInstance() as OptionsProvider
            CastContext(provider.getCastOptions(app)).also { instance = it }
        }
    }
}
