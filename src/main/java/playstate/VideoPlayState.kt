/*
 * Tells an idle video player apart from one playing or buffering.
 */
package playstate

enum class VideoPlayState { IDLE, PLAYING, BUFFERING }
