/*
 * Optional review settings; defaultConfig holds no lifecycle manager.
 */
package app.review

import lifecycle.LifecycleManager

data class ReviewConfig(val lifecycleManager: LifecycleManager? = null) {
    companion object {
        val defaultConfig = ReviewConfig()
    }
}
