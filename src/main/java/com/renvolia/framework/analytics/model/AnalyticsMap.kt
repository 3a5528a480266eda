/*
 * Gson-shaped data model that maps keys to analytics providers and to screens. Each provider holds
 * global parameters plus per-event name and parameter mappings, and each screen maps to a page
 * name with parameters.
 */
package com.renvolia.framework.analytics.model

import com.google.gson.annotations.SerializedName

class AnalyticsMap {

    /**
     * Fields default to null, so an absent JSON key leaves them null. Map values are nullable too,
     * so a key whose JSON value is null yields an entry holding null.
     */
    var providers:        HashMap<String, AnalyticsMap.Provider?>? = null
    @SerializedName("screen_names")
    var screenNames:      HashMap<String, Page?>? =               null

    class Provider {
        @SerializedName("global_parameters")
        var globalParameters: HashMap<String, String?>? = null
        @SerializedName("event_mappings")
        var eventMappings:    HashMap<String, Event?>? = null

        class Event {
            var name: String? =                         null
            var parameters: HashMap<String, String?>? = null
        }
    }

    class Page {
        var name: String? = null
        var parameters: HashMap<String, String?>? = null
    }

}
