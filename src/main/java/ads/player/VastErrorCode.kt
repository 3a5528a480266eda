package ads.player

/** A VAST error code, as the [ERRORCODE] macro of error URLs reports it. */
enum class VastErrorCode(private val code: Int, private val description: String) {
    GENERAL_LINEAR_ERROR(400, "General Linear error. Media player is unable to display the Linear Ad.");

    fun toInt(): Int = code

    fun errorDescription(): String = description
}
