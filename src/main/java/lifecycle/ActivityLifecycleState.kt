package lifecycle

/** The lifecycle event the [LifecycleManager] last saw for the current activity. */
enum class ActivityLifecycleState { ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY }
