/*
 * Groups a media file list with three nullable untyped lists and an optional xmlString.
 */
package ads.vast

data class MediaFiles(
    var mediaFileList: MutableList<MediaFile> = mutableListOf(),
    var mezzanineList: MutableList<Any>? = null,
    var interactiveCreativeFileList: MutableList<Any>? = null,
    var closedCaptionFileList: MutableList<Any>? = null,
    override var xmlString: String? = null
) : XmlContainer
