/*
 * Checks a string's length against the inclusive min and max from a LengthConstraint and sets
 * message to the reason for a failure.
 */
package validation;

import constraints.LengthConstraint;
import exceptions.ValidationException;

public class StringLengthValidator implements ConstraintValidator<LengthConstraint, String> {

    public int min;
    public int max;
    public String message;

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void initialize(String propertyName, LengthConstraint constraint) throws ValidationException {
        min = constraint.min() ;
        max = constraint.max() ;
    }

    @Override
    public boolean isValid(String value) {
        // Null is tested first, and length counts UTF-16 chars. With min 2 and max 5, "ab" and
        // "abcde" pass, "a" is too short and "abcdef" is too long.
        if (value == null) {
            message = "string is null";
        } else if (value.length() < min) {
            message = "string length is too short";
        } else if (value.length() > max) {
            message = "string length is too long";
        } else {
            return true;
        }
        return false;
    }
}
