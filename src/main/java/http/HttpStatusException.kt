/*
 * Exception carrying an HTTP status code along with its message.
 */
package http

class HttpStatusException(override val message: String, val httpStatusCode: Int):Exception(message) {

}
