package adcompanion

enum class CompanionResourceType { HTML, IFRAME, STATIC }
