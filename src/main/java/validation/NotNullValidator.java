/*
 * Passes any non-null value. Its message is fixed at initialize by ValidationUtils.replaceIfEmpty
 * from the constraint's message and a default naming the property.
 */
package validation;

import constraints.NotNullConstraint;

public class NotNullValidator implements ConstraintValidator<NotNullConstraint, Object> {

    public String message;

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void initialize(String propertyName, NotNullConstraint annotation) {
        message = ValidationUtils.replaceIfEmpty(annotation.message(), propertyName + " can't be null");
    }

    @Override
    public boolean isValid(Object value) {
        return value != null;
    }
}
