package adcompanion

enum class CompanionResourceType { HTML, IFRAME, STATIC }

/** The companion resource a publisher prefers; without one, HTML is taken before an iFrame, then a static image. */
enum class PreferredResourceType { HTML, IMAGE, I_FRAME }
