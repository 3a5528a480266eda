package log

/**
 * A destination of the app's log lines; [logging.Logger] hands each line to every writer added to it.
 */
interface LogWriter {
    fun v(tag: String, message: String)
    fun d(tag: String, message: String)
    fun i(tag: String, message: String)
    fun w(tag: String, message: String)
    fun e(tag: String, message: String)
    fun v(tag: String, t: Throwable, message: String)
    fun d(tag: String, t: Throwable, message: String)
    fun i(tag: String, t: Throwable, message: String)
    fun w(tag: String, t: Throwable, message: String)
    fun e(tag: String, t: Throwable, message: String)
}
