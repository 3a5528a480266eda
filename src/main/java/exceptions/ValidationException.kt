package exceptions

/** Thrown when a validator can't be initialized with its constraint. */
class ValidationException(message: String) : Exception(message)
