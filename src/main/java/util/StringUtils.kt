/*
 * A null-safe check for a string that is null or holds only whitespace.
 */
package util

object StringUtils {
    fun isEmptyOrBlank(value: String?) = value == null || value.isBlank()
}
