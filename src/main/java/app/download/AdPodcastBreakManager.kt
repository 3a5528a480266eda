package app.download

/** The ad-break manager of a podcast, as the module broadcaster names it. */
typealias AdPodcastBreakManager = PodcastAdPlaybackHandler
