/*
 * Lists the HTTP and HTTPS schemes, each with its lowercase string.
 */
package net.renvatec

enum class Protocol(val rawValue: String) {
    HTTP("http"),
    HTTPS("https");
}
