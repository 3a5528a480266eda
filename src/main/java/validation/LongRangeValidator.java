/*
 * Checks a Long against the inclusive min and max from a LongRangeConstraint and sets message to
 * the reason for the latest failure.
 */
package validation;

import constraints.LongRangeConstraint;
import exceptions.ValidationException;

public class LongRangeValidator implements ConstraintValidator<LongRangeConstraint, Long> {

    public Long min;
    public Long max;
    public String message;

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void initialize(String propertyName, LongRangeConstraint constraint) throws ValidationException {
        // The bounds are stored boxed and unboxed by the comparisons below, so initialize must run
        // before isValid.
        min = constraint.min();
        max = constraint.max();
    }

    @Override
    public boolean isValid(Long value) {
        if (value == null) {
            message = "value is null";
        } else if (value < min) {
            message = "value is too small";
        } else if (value > max) {
            message = "value is too large";
        } else {
            return true;
        }
        return false;
    }
}
