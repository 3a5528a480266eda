/*
 * Checks the validators of this package after initialize with a field name and a constraint. Range
 * and length bounds are inclusive at both ends, and each failed check leaves a message giving the
 * reason. The blank, empty and null validators instead hold a message from initialize. It is
 * either a default built from the field name or the constraint's own text.
 */
package validation

import constraints.IntRangeConstraint
import constraints.LengthConstraint
import constraints.LongRangeConstraint
import constraints.NotBlankConstraint
import constraints.NotEmptyConstraint
import constraints.NotNullConstraint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ValidatorsTest {
    @Test
    fun rangeValidatorsAreInclusiveAndNameTheFault() {
        val v = IntegerRangeValidator().apply { initialize("age", IntRangeConstraint(1, 10)) }
        assertTrue(v.isValid(1) && v.isValid(10))
        // No message after only passing values.
        assertNull(v.message)
        assertFalse(v.isValid(0)); assertEquals("value is too small", v.message)
        assertFalse(v.isValid(11)); assertEquals("value is too large", v.message)
        assertFalse(v.isValid(null)); assertEquals("value is null", v.message)

        // A 5..5 range accepts exactly one value.
        val l = LongRangeValidator().apply { initialize("size", LongRangeConstraint(5L, 5L)) }
        assertTrue(l.isValid(5L))
        assertFalse(l.isValid(6L)); assertEquals("value is too large", l.message)

        val s = StringLengthValidator().apply { initialize("code", LengthConstraint(2, 4)) }
        assertTrue(s.isValid("ab") && s.isValid("abcd"))
        assertFalse(s.isValid("a")); assertEquals("string length is too short", s.message)
        assertFalse(s.isValid("abcde")); assertEquals("string length is too long", s.message)
        assertFalse(s.isValid(null)); assertEquals("string is null", s.message)
    }

    @Test
    fun textAndNullValidatorsWithDefaultOrGivenMessage() {
        val blank = NotBlankValidator().apply { initialize("email", NotBlankConstraint()) }
        assertEquals("email can't be blank", blank.message)
        // NotBlank accepts null and any text with a non-space character; only whitespace-only text
        // fails.
        assertTrue(blank.isValid(null) && blank.isValid(" a "))
        assertFalse(blank.isValid("  "))

        val empty = NotEmptyValidator().apply { initialize("name", NotEmptyConstraint("fill in the name")) }
        assertEquals("fill in the name", empty.message)
        // NotEmpty rejects null and the empty string but, unlike NotBlank, accepts whitespace.
        assertFalse(empty.isValid(null) || empty.isValid(""))
        assertTrue(empty.isValid("  "))

        val notNull = NotNullValidator().apply { initialize("id", NotNullConstraint()) }
        assertEquals("id can't be null", notNull.message)
        assertFalse(notNull.isValid(null))
        // Zero is not null, so it passes.
        assertTrue(notNull.isValid(0))
    }
}
