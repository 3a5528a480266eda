package login

/** Localized messages shown for sign-in errors. */
data class LanguageStrings(
    val networkError: String? = null,
    val googleSignInRequired: String? = null,
    val googleSignInInvalidAccount: String? = null,
    val googleSignInInternalError: String? = null,
    val googleSignInFailed: String? = null,
    val googleSignInCanceled: String? = null,
    val googleSignInCurrentlyInProgress: String? = null,
    val facebookGenericError: String? = null
)
