package action

import com.obleno.interactivead.internal.model.ActionTypeData
import java.lang.ref.WeakReference

/** What an interactive ad does once answered (call, navigate, download...); it reports to [listener]. */
interface Action {
    val actionTypeData: ActionTypeData
    var listener: WeakReference<ActionListener>?
    fun start()
}
