/*
 * Rejects strings that are empty or whitespace only. Its message is set at initialize by
 * ValidationUtils.replaceIfEmpty from the constraint's message and a default naming the property.
 */
package validation;

import constraints.NotBlankConstraint;

public class NotBlankValidator implements ConstraintValidator<NotBlankConstraint, CharSequence> {
    public String message;

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void initialize(String propertyName, NotBlankConstraint constraint) {
        message = ValidationUtils.replaceIfEmpty(constraint.message(), propertyName + " can't be blank");
    }

    @Override
    public boolean isValid(CharSequence value) {

        // Null passes; only a present value is checked for blankness.
        if (value == null)
            return true;

        // trim drops characters up to U+0020 at both ends, so "  " trims to length 0 and fails,
        // while " a " passes.
        return value.toString().trim().length() > 0;
    }
}
