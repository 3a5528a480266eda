package app.util

/** An HTTP response: the final URL, the body and the header fields. */
data class ApiResponse(val url: String, val body: String?, val headers: Map<String?, List<String?>>)
