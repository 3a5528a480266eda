package macro

/** The values an ad manager expands in URL macros. */
interface MacroContext {
    val transactionId: String?
}
