package com.renvolia.templateapp.core.languages

/** The app's strings per language (raw resource `languages`). */
class Languages(val languages: List<Language> = emptyList()) {
    /** [code] is the ISO 639 language code. */
    class Language(val code: String? = null, val strings: Strings? = null) {
        class Strings(
            val schedule_programme_onair: String? = null,
            val schedule_programme_nowplaying: String? = null,
            val access_schedule_catchup_button: String? = null
        )
    }
}
