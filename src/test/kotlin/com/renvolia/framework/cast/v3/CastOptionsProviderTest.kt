package com.renvolia.framework.cast.v3

import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CastOptionsProviderTest {
    @Test
    fun manifestRegisteredProviderConfiguresTheReceiver() {
        // The framework finds the provider through the manifest's meta-data.
        val castContext = CastContext.getSharedInstance(RuntimeEnvironment.getApplication())
        assertEquals("CC1AD845", castContext.castOptions.receiverApplicationId)
        // With no additional session providers, a selected route starts a Cast session for that receiver.
        castContext.sessionManager.startSession()
        assertEquals(CastMediaControlIntent.categoryForCast("CC1AD845"), castContext.sessionManager.currentSession!!.category)
        castContext.sessionManager.endCurrentSession(true)
    }
}
