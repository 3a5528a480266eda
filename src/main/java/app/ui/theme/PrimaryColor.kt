package app.ui.theme

/** The theme's primary colour, as the config writes it ("#RRGGBB"). */
class PrimaryColor(val color: String?)
