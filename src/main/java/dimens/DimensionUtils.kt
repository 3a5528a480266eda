package dimens

import android.content.res.Resources
import kotlin.math.roundToInt

object DimensionUtils {
    /** [dp] density-independent pixels in pixels of the device's screen. */
    fun getDpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
