package login

/** providerSpecificResponse is the sign-in service's own result object. */
data class LoginResult(
    val accessToken: String?,
    val isLoggedIn: Boolean,
    val providerSpecificResponse: Any?
)
