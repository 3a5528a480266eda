/*
 * Checks that the JSON holder types serialize under their keys, that a Moshi adapter reads a plain
 * number, and how Purpose derives its consent flags and survives a parcel round trip.
 */
package model

import android.os.Parcel
import app.util.adapters.MoshiAdapters
import com.google.gson.Gson
import com.squareup.moshi.Moshi
import io.didomi.sdk.Purpose
import io.didomi.sdk.purpose.common.model.PurposeCategory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonHoldersTest {
    @Test
    fun holdersSerializeUnderTheirKeys() {
        assertEquals("""{"type":"podcast"}""", Gson().toJson(TypeHolder("podcast")))
        val adapter = MoshiAdapters.adapterFor(Moshi.Builder().build(), Integer::class.java, "count", "adapter")
        assertEquals(5, adapter.fromJson("5"))

        // isConsent is absent from the expected JSON, while description appears as "".
        val json = Gson().toJson(Purpose("cookies", name = "Cookies", isConsent = true))
        assertEquals("""{"id":"cookies","name":"Cookies","description":""}""", json)
    }

    @Test
    fun purposeConsentRulesAndParcel() {
        val both = Purpose("a", isConsent = true, isLegitimateInterest = true)
        // With both consent and legitimate interest and no essential flag, both "not essential"
        // flags are true and "legitimate interest only" is false.
        assertTrue(both.isConsentNotEssential && both.isLegitimateInterestNotEssential)
        assertFalse(both.isLegitimateInterestOnly)
        assertTrue(Purpose("b", isLegitimateInterest = true).isLegitimateInterestOnly)
        val essential = Purpose("c", isConsent = true, isLegitimateInterest = true, isEssential = true)
        // Marking the purpose essential turns both "not essential" flags false.
        assertFalse(essential.isConsentNotEssential || essential.isLegitimateInterestNotEssential)

        // The category is set before parceling, yet the copy reads it back as null.
        both.category = PurposeCategory()
        val parcel = Parcel.obtain()
        parcel.writeParcelable(both, 0)
        // The read position is rewound to 0 so that reading starts from the written parcelable.
        parcel.setDataPosition(0)
        val copy = parcel.readParcelable(Purpose::class.java.classLoader, Purpose::class.java)!!
        // The copy equals the original even though their categories differ, so category takes no
        // part in equality.
        assertEquals(both, copy)
        assertNull(copy.category)
    }
}
