package unnamed

/** The player engines, in the order in which PlayerBearerProvider tests them: the first declared is used. */
enum class PlayerType { EXO, AD_SWIZZ, TRITON }
