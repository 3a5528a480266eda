package io.didomi.sdk.purpose.common.model

/** A category that purposes are grouped under. */
class PurposeCategory
