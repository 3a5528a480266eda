/*
 * Holds two mutable flags that choose which fixed test verification scripts get appended.
 */
package ixmelio

data class CYLALIXTestParams(
    var addVerificationScript : Boolean = false,
    var addComplianceScript : Boolean = false
)
