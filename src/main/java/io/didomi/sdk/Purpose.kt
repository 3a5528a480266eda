package io.didomi.sdk

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import io.didomi.sdk.models.DataProcessingNamespaces
import io.didomi.sdk.purpose.common.model.PurposeCategory
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * Model to represent an informative item concerning the user consent
 */
@Keep
@Parcelize
data class Purpose @JvmOverloads constructor(
    @field:SerializedName("id")
    override val id: String,
    @field:SerializedName("iabId")
    override val iabId: String? = null,
    @field:SerializedName("name")
    override var name: String = "",
    @field:SerializedName("description")
    override var description: String = "",
    @field:SerializedName("descriptionLegal")
    override var descriptionLegal: String? = null,
    @field:SerializedName("illustrations")
    override var illustrations: List<String>? = null,
    @Transient
    var isConsent: Boolean = false,
    @Transient
    var isEssential: Boolean = false,
    @Transient
    var isLegitimateInterest: Boolean = false,
    @Transient
    var isSpecialFeature: Boolean = false,
    @Transient
    internal val type: String? = null,
    @field:SerializedName("namespaces")
    override val namespaces: DataProcessingNamespaces? = null
) : PurposeModel, DataProcessingItem, Parcelable {
    @IgnoredOnParcel
    @Transient
    var category: PurposeCategory? = null

    /**
     * the purpose needs a consent from the user and is not essential for the operation of the application
     */
    val isConsentNotEssential: Boolean
        get() = isConsent && !isEssential

    /**
     * the purpose is based on legitimate interest and is not essential for the operation of the application
     */
    val isLegitimateInterestNotEssential: Boolean
        get() = isLegitimateInterest && !isEssential

    /**
     * the purpose uses only legitimate interest instead of consent
     */
    val isLegitimateInterestOnly: Boolean
        get() = isLegitimateInterestNotEssential && !isConsent

    companion object {
        /**
         * As a compile-time constant, its literal is inlined at call sites, so changing it means
         * recompiling the code that reads it.
         */
        const val personalDataType: String = "personalDataType"
    }
}
