/*
 * Gives each connection type a raw label, an approximate download speed and a preferred video
 * resolution. Speeds are multiples of 1024; for example, CEL_3G gives 226 * 1024 = 231,424.
 */
package obleno.core

enum class ConnectionType(val rawValue: String, val averageDownloadSpeed: Int, val preferredVideoResolution: Int) {

    /* Approximate download speed per connection type, with the video resolution preferred for it. */

    CEL_2G("2G", 4 * 1024, 360),
    CEL_2_5G( "2.5G", 40 * 1024, 360),
    CEL_2_75G( "2.75G", 175 * 1024, 360),
    CEL_3G( "3G", 226 * 1024, 480),
    CEL_3_5G( "3.5G", 650 * 1024, 480),
    CEL_3_55G( "3.55G", 1024 * 1024, 480),
    CEL_3_6G( "3.6G", 1620 * 1024, 480),
    CEL_3_75G( "3.75G", 11468 * 1024, 720),
    WIFI("Wifi", 16 * 1024 * 1024, 720),
    CEL_4G( "4G", 25 * 1024 * 1024, 1080),
    CEL_5G( "5G", 300 * 1024 * 1024, 2040),
    /**
     * CELLULAR and UNKNOWN reuse WIFI's speed and 720 resolution.
     */
    CELLULAR( "Cellular", 16 * 1024 * 1024, 720),
    UNKNOWN("Unknown", 16 * 1024 * 1024, 720)

}
