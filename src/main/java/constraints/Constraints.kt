package constraints

/** Inclusive range of an Int field, checked by validation.IntegerRangeValidator. */
@Target(AnnotationTarget.FIELD)
annotation class IntRangeConstraint(val min: Int = Int.MIN_VALUE, val max: Int = Int.MAX_VALUE)

/** Inclusive range of a Long field, checked by validation.LongRangeValidator. */
@Target(AnnotationTarget.FIELD)
annotation class LongRangeConstraint(val min: Long = Long.MIN_VALUE, val max: Long = Long.MAX_VALUE)

/** Inclusive length range of a String field, checked by validation.StringLengthValidator. */
@Target(AnnotationTarget.FIELD)
annotation class LengthConstraint(val min: Int = 0, val max: Int = Int.MAX_VALUE)

/** An empty message lets the validator build its default one from the property name. */
@Target(AnnotationTarget.FIELD)
annotation class NotBlankConstraint(val message: String = "")

@Target(AnnotationTarget.FIELD)
annotation class NotEmptyConstraint(val message: String = "")

@Target(AnnotationTarget.FIELD)
annotation class NotNullConstraint(val message: String = "")
