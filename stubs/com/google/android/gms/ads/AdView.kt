// Stand-in for the Google Mobile Ads SDK's banners (play-services-ads, not served here): a load with an ad unit id and
// a size shows a plain placeholder of that size; a load without them fails as an invalid request.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.TextView

/** A banner size in dp; [FULL_WIDTH] and [AUTO_HEIGHT] take the space given. */
class AdSize(val width: Int, val height: Int) {
    companion object {
        const val FULL_WIDTH = -1
        const val AUTO_HEIGHT = -2
        @JvmField val BANNER = AdSize(320, 50)
        @JvmField val FULL_BANNER = AdSize(468, 60)
        @JvmField val LARGE_BANNER = AdSize(320, 100)
        @JvmField val LEADERBOARD = AdSize(728, 90)
        @JvmField val MEDIUM_RECTANGLE = AdSize(300, 250)
        @JvmField val WIDE_SKYSCRAPER = AdSize(160, 600)
        @JvmField val SMART_BANNER = AdSize(FULL_WIDTH, AUTO_HEIGHT)
        @JvmField val FLUID = AdSize(FULL_WIDTH, AUTO_HEIGHT)
        @JvmField val SEARCH = AdSize(FULL_WIDTH, AUTO_HEIGHT)
    }
}

open class AdRequest {
    open class Builder {
        open fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_INVALID_REQUEST = 1
    }
}

class LoadAdError(val code: Int, val message: String)

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class BaseAdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    protected var sizes: List<AdSize> = emptyList()

    val adSize: AdSize? get() = sizes.firstOrNull()

    /** Shows the placeholder of the first size and reports the outcome to [adListener] on the main thread. */
    fun loadAd(request: AdRequest) {
        val size = adSize
        Handler(Looper.getMainLooper()).post {
            if (adUnitId.isNullOrEmpty() || size == null) {
                adListener?.onAdFailedToLoad(LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "An ad unit id and a size are needed"))
                return@post
            }
            val density = resources.displayMetrics.density
            removeAllViews()
            addView(TextView(context).apply {
                text = "Ad ${size.width}x${size.height}"
                gravity = Gravity.CENTER
                setBackgroundColor(Color.LTGRAY)
                setTextColor(Color.BLACK)
            }, LayoutParams(
                if (size.width > 0) (size.width * density).toInt() else MATCH_PARENT,
                ((if (size.height > 0) size.height else 50) * density).toInt()
            ))
            adListener?.onAdLoaded()
        }
    }
}

/** An AdMob banner of one size. */
class AdView(context: Context) : BaseAdView(context) {
    fun setAdSize(size: AdSize) {
        sizes = listOf(size)
    }
}
