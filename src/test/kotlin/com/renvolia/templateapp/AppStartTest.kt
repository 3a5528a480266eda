/*
 * Checks that starting MainActivity under Robolectric leaves the AppStateHolder singleton with the
 * started activity, the TemplateApplication and the activity's current orientation.
 */
package com.renvolia.templateapp

import android.content.res.Configuration
import org.robolectric.RuntimeEnvironment
import appcontext.AppStateHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startGivesCurrentActivityContextAndOrientation() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is TemplateApplication)
        val holder = AppStateHolder.getInstance()
        // assertSame checks identity, so the holder must keep this exact activity instance, not
        // one that is merely equal.
        assertSame(activity, holder.currentActivity)
        assertSame(app, holder.appContext)
        assertEquals(activity.resources.configuration.orientation, holder.currentOrientation)
        // The orientation must be an actual value, not ORIENTATION_UNDEFINED.
        assertTrue(holder.currentOrientation != Configuration.ORIENTATION_UNDEFINED)
    }
}
