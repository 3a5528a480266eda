package dump

import java.io.PrintWriter

interface Dumper {

    companion object {
        /**
         * Holds at most one process-wide Dumper; it is null until something assigns it.
         */
        var instance: Dumper? = null
    }

    /**
     * Implementors should dump their state here
     */
    fun maybeDump(prefix: String, writer: PrintWriter, args: Array<String>): Boolean
}
