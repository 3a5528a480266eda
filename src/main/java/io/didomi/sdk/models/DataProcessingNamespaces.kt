package io.didomi.sdk.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The namespaces an item of data processing is known under. */
@Parcelize
class DataProcessingNamespaces : Parcelable
