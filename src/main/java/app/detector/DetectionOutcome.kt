package app.detector

/** The outcome of a speech detection on one device (phone or watch). */
enum class DetectionOutcome { NOT_FINISHED, NO_SPEECH, ERROR, NEGATIVE_OUTCOME, POSITIVE_OUTCOME }
