// Stand-in for WebImage of play-services-base: base is served, but its GoogleApiAvailability would clash with the
// GoogleApiAvailability stand-in in stubs/, so only this image reference is written here.
package com.google.android.gms.common.images

import android.net.Uri

class WebImage(val url: Uri)
