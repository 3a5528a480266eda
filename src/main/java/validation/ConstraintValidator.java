/*
 * Contract for one annotation-driven check: initialize configures it from the annotation and the
 * property name, then isValid tests values and getMessage reports why.
 */
package validation;

import java.lang.annotation.Annotation;

import exceptions.ValidationException;

public interface ConstraintValidator<A extends Annotation, T> {
    String getMessage();
    void initialize(String propertyName, A annotation) throws ValidationException;
    boolean isValid(T value);
}
