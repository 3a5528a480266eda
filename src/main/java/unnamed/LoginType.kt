package unnamed

/** The login backends; LoginRepoProvider picks the repo by the position of LOGIN_PRISA_PROSER. */
enum class LoginType { LOGIN_PRISA_PROSER }
