package activities

import android.app.Activity
import android.content.Context

/** True for an activity that is destroyed, where Glide.with would throw. */
val Context.isDestroyedActivity: Boolean
    get() = (this as? Activity)?.isDestroyed ?: false
