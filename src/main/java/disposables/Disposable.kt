package disposables

fun interface Disposable {
    fun dispose()
}

/** Holds what is acquired until it is disposed, then disposes each once. */
class DisposableRegistry : Disposable {
    private val acquired = mutableListOf<Disposable>()

    fun acquire(disposable: Disposable) {
        acquired.add(disposable)
    }

    override fun dispose() {
        val all = acquired.toList()
        acquired.clear()
        all.forEach { it.dispose() }
    }
}
