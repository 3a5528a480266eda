/*
 * Checks an Integer against the inclusive range from an IntRangeConstraint and records why it
 * failed in message.
 */
package validation;

import constraints.IntRangeConstraint;
import exceptions.ValidationException;

public class IntegerRangeValidator implements ConstraintValidator<IntRangeConstraint, Integer> {

    public int min;
    public int max;
    public String message;

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void initialize(String propertyName, IntRangeConstraint constraint) throws ValidationException {
        // Only the bounds are taken; propertyName is not used, and message stays null until
        // isValid rejects a value.
        min = constraint.min();
        max = constraint.max();
    }

    @Override
    public boolean isValid(Integer value) {
        if (value == null) {
            message = "value is null";
        } else if (min > value) {
            message = "value is too small";
        } else if (max < value) {
            message = "value is too large";
        } else {
            return true;
        }
        return false;
    }
}
