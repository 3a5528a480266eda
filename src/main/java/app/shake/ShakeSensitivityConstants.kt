package app.shake

import shake.ShakeDetector

/**
 * Helper class to provide constants for Shake sensitivity.
 */
class ShakeSensitivityConstants {
    /**
     * Easiest sensitivity.
     */
    val SENSITIVITY_LIGHT: Int
        get() = ShakeDetector.SENSITIVITY_LOW

    /**
     * Medium sensitivity.
     */
    val SENSITIVITY_MEDIUM: Int
        get() = ShakeDetector.SENSITIVITY_MEDIUM

    /**
     * Hardest sensitivity.
     */
    val SENSITIVITY_HARD: Int
        get() = ShakeDetector.SENSITIVITY_HIGH
}
