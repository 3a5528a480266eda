package io.didomi.sdk

import io.didomi.sdk.models.DataProcessingNamespaces

/** An item of data processing that the user is told about. */
interface DataProcessingItem {
    val id: String
    val iabId: String?
    val name: String
    val description: String
    val descriptionLegal: String?
    val illustrations: List<String>?
    val namespaces: DataProcessingNamespaces?
}

/** A purpose among the data processing items. */
interface PurposeModel : DataProcessingItem
