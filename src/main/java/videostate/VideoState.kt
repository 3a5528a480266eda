package videostate

/** How the video view of an ad is shown. */
enum class VideoState { NORMAL, FULLSCREEN }
