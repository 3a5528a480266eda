// Stand-in for androidx.mediarouter (not served): the route button, with the routes it offers. No route chooser is
// drawn here.
package androidx.mediarouter.app

import android.content.Context
import android.view.View
import androidx.mediarouter.media.MediaRouteSelector

class MediaRouteButton(context: Context) : View(context) {
    var routeSelector: MediaRouteSelector? = null
}
