package types

/** The kinds of interactive-ad actions. */
enum class ActionType {
    CALL, NAVIGATE, PERMISSION, DOWNLOAD_IMAGE_FILE, DOWNLOAD_PASS_FILE, PLAY_MEDIA_FILE
}
