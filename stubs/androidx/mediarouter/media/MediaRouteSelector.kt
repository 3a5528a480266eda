// Stand-in for androidx.mediarouter (not served): the route categories a route button offers.
package androidx.mediarouter.media

class MediaRouteSelector(val controlCategories: List<String>)
