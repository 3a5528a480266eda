package message

/** A phone-to-watch detector message: the detector's name only. */
typealias DetectorMessage = DetectorEventMessage
