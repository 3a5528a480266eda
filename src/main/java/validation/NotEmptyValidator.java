/*
 * Rejects null and zero-length strings through Android TextUtils. Its message is set at initialize
 * from the constraint's message and a default naming the property.
 */
package validation;

import android.text.TextUtils;

import constraints.NotEmptyConstraint;
import exceptions.ValidationException;

public class NotEmptyValidator implements ConstraintValidator<NotEmptyConstraint, String> {
    public String message;

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void initialize(String propertyName, NotEmptyConstraint annotation) throws ValidationException {
        message = ValidationUtils.replaceIfEmpty(annotation.message(), propertyName + " can't be empty");
    }

    @Override
    public boolean isValid(String value) {
        // Unlike the blank check, null fails here and "  " passes, since only the length is
        // tested.
        return !TextUtils.isEmpty(value);
    }
}
