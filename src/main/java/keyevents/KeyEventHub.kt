package keyevents

import android.view.KeyEvent
import java.util.concurrent.CopyOnWriteArraySet

/** Hears the D-pad keys that the app's activities hand to [KeyEventHub]. */
interface KeyEventListener {
    fun onDPadUp()
}

/** The app's activities hand their key events here; the registered listeners hear the D-pad presses. */
object KeyEventHub {
    private val listeners = CopyOnWriteArraySet<KeyEventListener>()

    fun addKeyEventListener(listener: KeyEventListener) { listeners.add(listener) }
    fun removeKeyEventListener(listener: KeyEventListener) { listeners.remove(listener) }

    /** Tells the listeners of a D-pad up press. The event is not consumed. */
    fun onKeyEvent(event: KeyEvent) {
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            listeners.forEach { it.onDPadUp() }
        }
    }
}
