// Stand-in for Firebase Dynamic Links (firebase-dynamic-links is not served, and the service has been shut down):
// the builder makes the long link from its parameters, an incoming long link hands back the link it carries, and a
// short link fails as the closed service does.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDynamicLinks private constructor() {
    fun createDynamicLink() = DynamicLink.Builder()

    /** The link that the intent's long dynamic link carries; null when the intent holds no dynamic link. */
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> =
        Tasks.forResult(intent.data?.takeIf { it.isHierarchical }?.getQueryParameter("link")?.let { PendingDynamicLinkData(Uri.parse(it)) })

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance() = instance
    }
}

class PendingDynamicLinkData(val link: Uri?)

interface ShortDynamicLink {
    val shortLink: Uri?
}

class DynamicLink private constructor(val uri: Uri) {
    class AndroidParameters private constructor(val packageName: String) {
        class Builder(private val packageName: String) {
            fun build() = AndroidParameters(packageName)
        }
    }

    class IosParameters private constructor(val bundleId: String) {
        class Builder(private val bundleId: String) {
            fun build() = IosParameters(bundleId)
        }
    }

    class Builder internal constructor() {
        private var link: Uri? = null
        private var domainUriPrefix: String? = null
        private var androidParameters: AndroidParameters? = null
        private var iosParameters: IosParameters? = null
        private var longLink: Uri? = null

        fun setLink(link: Uri) = apply { this.link = link }
        fun setDomainUriPrefix(prefix: String) = apply { domainUriPrefix = prefix }
        fun setAndroidParameters(parameters: AndroidParameters) = apply { androidParameters = parameters }
        fun setIosParameters(parameters: IosParameters) = apply { iosParameters = parameters }
        fun setLongLink(longLink: Uri) = apply { this.longLink = longLink }

        /** `<domain prefix>/?link=<link>&apn=<package>&ibi=<bundle id>`. */
        fun buildDynamicLink(): DynamicLink {
            val prefix = checkNotNull(domainUriPrefix) { "No domain URI prefix" }
            val builder = Uri.parse(prefix.trimEnd('/') + "/").buildUpon()
                .appendQueryParameter("link", checkNotNull(link) { "No link" }.toString())
            androidParameters?.let { builder.appendQueryParameter("apn", it.packageName) }
            iosParameters?.let { builder.appendQueryParameter("ibi", it.bundleId) }
            return DynamicLink(builder.build())
        }

        /** The short-link service is closed: every call fails. */
        fun buildShortDynamicLink(): Task<ShortDynamicLink> =
            Tasks.forException(ApiException(Status(CommonStatusCodes.ERROR, "Firebase Dynamic Links has been shut down")))
    }
}
