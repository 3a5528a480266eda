/*
 * Defines CacheLocation, whose only constant is ASSETS.
 */
package quality

enum class CacheLocation {
    ASSETS
}
