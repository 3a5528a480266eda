package com.renvolia.templateapp.core.styles

/** The app's styles (raw resource `styles`): colours as "#RRGGBB" strings, font sizes in sp. */
class Styles(val styles: List<Style> = emptyList()) {
    class Style(
        val primaryColor: String? = null,
        val primaryBackgroundColor: String? = null,
        val secondaryBackgroundColor: String? = null,
        val listTitleTextColor: String? = null,
        val listTitleFontSize: Float? = null,
        val listDetailTextColor: String? = null,
        val listDetailFontSize: Float? = null,
        val blockLabelTextColor: String? = null,
        val blockLabelFontSize: Float? = null,
        val listSeparatorColor: String? = null
    )
}
