package app.inappnotification

/** Clicks on an [InAppNotificationDialog]: an answer button by its index, or the close button. */
interface InAppNotificationViewListener {
    fun onButtonClick(buttonIndex: Int)
    fun onDismissButtonClick()
}
