package prompt

import android.content.SharedPreferences

/**
 * A prompt shown to the user once its config allows it; promptNow reports whether it was shown.
 */
abstract class PromptBase<T> {
    abstract var config: T
    abstract fun promptNow(prefs: SharedPreferences, onComplete: (Boolean) -> Unit)
    abstract fun clearDown()
}
