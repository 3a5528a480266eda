/*
 * Lists the supported sign-in services, each with its lowercase name.
 */
package login

enum class ProviderType(val providerName: String) {
    GOOGLE("google"),
    FACEBOOK("facebook")
}
