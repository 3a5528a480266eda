/*
 * Passes errorMessage to notifyError, but only while the handler is active.
 */
package app.download

class NotifyErrorJob(val player:PodcastAdPlaybackHandler,val errorMessage:String) {
    fun run() {
        if(player.active) {
            player.notifyError(errorMessage,null)
        }
    }
}
