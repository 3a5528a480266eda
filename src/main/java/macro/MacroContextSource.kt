package macro

/** Who expands the macros of a tracking URL. */
enum class MacroContextSource { CLIENT, SERVER_ON_BEHALF_OF_A_CLIENT }
