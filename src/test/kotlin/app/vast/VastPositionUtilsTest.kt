/*
 * Checks that an ad's playback position is read only from the first AdServer extension, parsed as
 * a time of day, and is null when that extension has no value or when none exists.
 */
package app.vast

import ads.data.Ad
import ads.vast.VastExtension
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class VastPositionUtilsTest {
    private fun ad(vararg extensions: VastExtension) = object : Ad {
        override val extensions = extensions.toList()
    }

    @Test
    fun positionComesFromTheFirstAdServerExtension() {
        val ad = ad(VastExtension("Other", "00:00:01"), VastExtension("AdServer", "01:02:03.500"), VastExtension("AdServer", "00:00:09"))
        // 01:02:03.500 gives 3600 + 120 + 3 + 0.5 = 3723.5 seconds; the later AdServer value
        // 00:00:09 is ignored.
        assertEquals(3723.5, ad.getCurrentPositionFromVastExtensions()!!, 0.0)
        assertNull(ad(VastExtension("AdServer")).getCurrentPositionFromVastExtensions())
        assertNull(ad(VastExtension("Other", "00:00:01")).getCurrentPositionFromVastExtensions())
    }
}
