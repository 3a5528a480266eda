/*
 * Builds a mutable analytics parameter map by starting from the app-wide defaults and then adding
 * values from the ad manager, a macro context and one ad. Each key is added only when its source
 * value is non-null, so a missing key means the value was unavailable. The manager's own macro
 * context is preferred, and the macro context passed in is used only when the manager or its
 * context is null.
 */
package ads.analytics

import ads.module.AdBaseManagerForModules
import ads.module.ModuleAd
import ads.vast.InlineAd
import app.analytics.defaultAnalyticsParams
import macro.MacroContext

fun defaultAnalyticsParams(
    adsManager: AdBaseManagerForModules?,
    adData: ModuleAd?,
    macroContext: MacroContext?
): MutableMap<String, Any?> {
    val params = defaultAnalyticsParams()

    adsManager?.analyticsLifecycle?.let { adsLifecycle ->
        params["adsLifecycleId"] = adsLifecycle.id
    }

    adsManager?.let { manager ->
        params["adCount"] = manager.ads.size
    }

    adsManager?.adPlayer?.let {
        params["volume"] = it.volume
    }

    (adsManager?.macroContext ?: macroContext)?.let { context ->
        context.transactionId?.let { transactionId ->
            params["transactionId"] = transactionId
        }
    }

    adData?.let { ad ->
        ad.id?.let { adId ->
            params["adId"] = adId
        }

        ad.skipOffset?.let { skipOffset ->
            params["skipOffset"] = skipOffset
        }

        // adType is the one ad field written whenever adData is non-null, because apparentAdType()
        // is read without a null check.
        params["adType"] = ad.apparentAdType().rawValue

        ad.inlineAd?.inLine?.adSystem?.value?.let { adSystem ->
            params["adSystem"] = adSystem
        }

        ad.inlineAd?.sequence?.let { sequence ->
            params["adSequence"] = sequence
        }

        ad.selectedCreativeForMediaUrl?.creativeId?.let { creativeId ->
            params["creativeId"] = creativeId
        }

        // Audio ads take width and height from the selected companion, and every other type takes
        // them from the selected media file, so the two sources never mix.
        if (ad.apparentAdType() == InlineAd.AdType.AUDIO) {
            ad.selectedCompanionVast?.width?.let { width ->
                params["width"] = width
            }
            ad.selectedCompanionVast?.height?.let { height ->
                params["height"] = height
            }
        } else {
            ad.selectedMediaFile?.width?.let { width ->
                params["width"] = width
            }
            ad.selectedMediaFile?.height?.let { height ->
                params["height"] = height
            }
        }
    }

    return params
}
