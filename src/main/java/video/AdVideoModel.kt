package video

import ads.module.AdBaseManagerForModules
import ads.module.ModuleAd
import android.view.Surface
import playstate.VideoPlayState
import videostate.VideoState

/** The model behind an ad's video view, which VideoViewRegistry keeps in step with the ad. */
interface AdVideoModel {
    val surface: Surface?
    var adData: ModuleAd?
    var adBaseManager: AdBaseManagerForModules?
    val videoState: VideoState?
    fun changeVideoClickThrough(urlString: String?)
    fun onVideoSizeChanged(width: Int, height: Int)
    fun onVideoPlayStateChanged(playState: VideoPlayState)
    fun onVideoStarted()
    fun onVideoEnded()
    fun onVideoBufferingStart()
    fun onVideoBufferingEnd()
}
