/*
 * Lists four quality levels, each with a rawValue string equal to its constant name.
 */
package quality

enum class QualityLevel(val rawValue: String) {
    LOW("LOW"),
    MEDIUM("MEDIUM"),
    HIGH("HIGH"),
    AUTO("AUTO");
}
