/*
 * Gives DetectorEventMessage two other names, for use where shake messages are meant.
 */
package wear

import message.DetectorEventMessage

typealias ShakeMessage = DetectorEventMessage
typealias ShakeMessageParcel = DetectorEventMessage
