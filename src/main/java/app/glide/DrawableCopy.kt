package app.glide

import android.content.Context
import android.graphics.drawable.Drawable

/** A separate copy of drawable, so changes to one do not show in the other. */
internal fun copy(context: Context, drawable: Drawable): Drawable =
    drawable.constantState?.newDrawable(context.resources)?.mutate() ?: drawable
