package crash

import logging.Logger
import java.util.Collections

/** Keeps the classes that threw while running, so that they are not run again. */
object CrashReporter {
    private val crashingObjects = Collections.synchronizedSet(HashSet<Class<*>>())

    @JvmStatic
    fun isObjectCrashing(clazz: Class<*>): Boolean = clazz in crashingObjects

    @JvmStatic
    fun handleThrowable(t: Throwable, clazz: Class<*>) {
        crashingObjects.add(clazz)
        Logger.e(clazz.simpleName, t, "marked as crashing")
    }
}
