package com.renvolia.framework.cast.v3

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
        val options = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).castOptions
        assertEquals("CC1AD845", options.receiverApplicationId)
    }
}
