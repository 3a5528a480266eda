/*
 * Builds one ODItem for each closing item tag, in document order. Each item gets a stream bearer
 * for its enclosure, built through PlayerController's bearer factory.
 */
package com.renvolia.templateapp.core.od

import android.util.Xml
import app.core.AppCore
import com.renvolia.framework.player.PlayerController
import com.renvolia.templateapp.core.startup.Startup
import org.xmlpull.v1.XmlPullParser
import playback.ServiceSource
import java.io.StringReader

/** Reads an on-demand RSS feed: each `<item>`'s guid, link and enclosure. */
internal object ODFeedParser {
    fun parse(xml: String, feature: Startup.Station.Feature, feed: Startup.Station.Feature.Feed): List<ODItem> {
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(xml))
        val items = mutableListOf<ODItem>()
        // Tags outside an item, such as the channel's own link, are skipped while this is false.
        var inItem = false
        var guid: String? = null
        var link: String? = null
        var url: String? = null
        var type: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when {
                parser.eventType == XmlPullParser.START_TAG && parser.name == "item" -> {
                    inItem = true
                    // Reset for each item, so an item lacking an enclosure gets a null url and
                    // type rather than the previous item's.
                    guid = null; link = null; url = null; type = null
                }
                parser.eventType == XmlPullParser.START_TAG && inItem -> when (parser.name) {
                    "guid" -> guid = parser.nextText().trim()
                    "link" -> link = parser.nextText().trim()
                    "enclosure" -> {
                        // A missing attribute gives null.
                        url = parser.getAttributeValue(null, "url")
                        type = parser.getAttributeValue(null, "type")
                    }
                }
                parser.eventType == XmlPullParser.END_TAG && parser.name == "item" -> {
                    inItem = false
                    // Null when no bearer factory is set yet; the item is still added, holding
                    // that null stream.
                    val stream = PlayerController.bearerFactory?.getODIPBearerFor(url, type, true, AppCore.getAdvert())
                    items.add(ODItem(feature, feed, guid, ODItem.RssItem(link), ServiceSource.StreamSource(stream)))
                }
            }
        }
        // Empty when the document has no items.
        return items
    }
}
