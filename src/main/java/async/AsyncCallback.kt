package async

/** Receives the result of work that finishes later. */
fun interface AsyncCallback<T> {
    fun onAsyncComplete(result: T)
}
