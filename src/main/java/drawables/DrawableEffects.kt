package drawables

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.SparseArray
import androidx.core.graphics.drawable.DrawableCompat

/** Tints this drawable with one colour. */
fun Drawable.color(color: Int): Drawable = apply { DrawableCompat.setTint(mutate(), color) }

/**
 * A tinted copy whose colour follows the view state: each key of colorStates is a state attribute
 * (e.g. android.R.attr.state_pressed) with its colour; color is used otherwise.
 */
fun Drawable.color(color: Int, colorStates: SparseArray<Int>): Drawable? {
    val states = Array(colorStates.size() + 1) { i -> if (i < colorStates.size()) intArrayOf(colorStates.keyAt(i)) else intArrayOf() }
    val colors = IntArray(colorStates.size() + 1) { i -> if (i < colorStates.size()) colorStates.valueAt(i) else color }
    val copy = constantState?.newDrawable()?.mutate() ?: return null
    return DrawableCompat.wrap(copy).apply { DrawableCompat.setTintList(this, ColorStateList(states, colors)) }
}

/** Alpha from 0 (clear) to 1 (opaque). */
fun Drawable.applyAlpha(alpha: Float) {
    this.alpha = (alpha.coerceIn(0f, 1f) * 255).toInt()
}
