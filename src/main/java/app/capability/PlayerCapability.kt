package app.capability

/** What an ad player can do, as ad macros report it. */
enum class PlayerCapability { SKIP, MUTE, FULLSCREEN }

/** The state an ad player is in, as ad macros report it. */
enum class PlayerState { FULLSCREEN, MUTED, FOREGROUND, BACKGROUND }
