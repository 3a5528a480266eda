/*
 * Wraps one parsed VAST inline ad and the wrapper ads that led to it. It chooses which media file
 * and which companion resource to play, and merges tracking data from the whole chain.
 * Construction chooses the media file, or only the first creative when media files are ignored,
 * and then the companion. Later changes to assetQuality or preferredMaxBitRate redo the media
 * choice, while the companion stays fixed unless addAdCompanion replaces it. Media choice keeps
 * playable files of the apparent ad type, narrows them by a bitrate cap, a quality band or the
 * current network, and can fall back to the first playable file with a duration. Aggregating
 * getters read the inline ad first and then the wrappers in list order.
 */
package app.ads.impl

import adcompanion.CompanionResourceType
import adcompanion.PreferredResourceType
import ads.core.AdSdkCore
import adbase.AdFormat
import ads.module.ModuleAd
import ads.module.ModuleAdHelper
import obleno.core.AdUtils
import obleno.core.ConnectionType
import ads.vast.AdParameters
import ads.vast.Advertiser
import ads.vast.CompanionVast as CompanionAd
import ads.vast.CompanionAds
import ads.vast.Creative
import ads.vast.VastExtension as Extension
import ads.vast.Impression
import ads.vast.InlineAd
import ads.vast.MediaFile
import ads.vast.Pricing
import ads.vast.TrackingEvent
import ads.vast.VastVerification
import android.util.Patterns
import app.config.SdkConfig
import app.network.ConnectionTypeMapper
import logging.Logger
import app.network.NetworkStateProvider
import quality.QualityLevel

/**
 * The isExtension argument only seeds the isExtension property, which decides adFormat.
 * ignoreMediaFiles is fixed for the object's life and turns off both the media selection at
 * construction and any reselection from the quality setters.
 */
class AdDataImpl(
    override var id: String? = null,
    override val inlineAd: InlineAd,
    override val wrapperAds: List<InlineAd>,
    val ignoreMediaFiles: Boolean = false,
    isExtension: Boolean = false
): ModuleAd {

    // ---- Properties interface ModuleAd requiere ----
    override var adParametersString: String? = null
    override var companionResource: String? = null
        private set
    override var companionResourceType: CompanionResourceType? = null
        private set
    override var duration: Double? = null
        /**
         * A zero duration is stored as null, so callers never see 0.0. The -1.0 that init stores
         * when media files are ignored is kept as it is.
         */
        private set(value) { field = if (value == 0.0) null else value }
    override var hasFoundCompanion: Boolean = false
        private set
    override var hasFoundMediaFile: Boolean = false
        private set
    /**
     * Unlike hasFoundCompanion, this flag has a public setter. Inside this class both flags are
     * always set to true together.
     */
    override var hasCompanion: Boolean = false
    // An ad that ignores its media files keeps the first creative and duration that init chose.
    override var assetQuality: QualityLevel = QualityLevel.HIGH
        set(value) {
            // Each assignment clears the current media selection and picks again, so
            // mediaUrlString, duration and the selected creative may change. The initial value
            // does not run this setter, which is why init calls updateSelectedMediaFile itself.
            field = value
            if (!ignoreMediaFiles) updateSelectedMediaFile()
        }
    /**
     * A value above zero caps the bitrate and takes precedence over assetQuality. Zero or a
     * negative value means no cap and lets assetQuality choose.
     */
    override var preferredMaxBitRate: Int = 0
        set(value) {
            field = value
            if (!ignoreMediaFiles) updateSelectedMediaFile()
        }
    override var mediaUrlString: String? = null
        private set
    override var isExtension: Boolean = isExtension
        private set
    override var selectedCompanionVast: CompanionAd? = null
        private set
    override var selectedMediaFile: MediaFile? = null
        private set
    override val adFormat: AdFormat
        get() = if (isExtension) AdFormat.EXTENDED else AdFormat.NORMAL

    override var selectedCreativeForCompanion: Creative? = null
        private set
    override var selectedCreativeForMediaUrl: Creative? = null
        private set

    override fun apparentAdType(): InlineAd.AdType {
        return ModuleAdHelper.apparentAdType(this@AdDataImpl)
    }

    /**
     * Runs after the properties declared above have their initial values and before adType is
     * initialized. The selection here therefore sees the default quality with no cap, and adType
     * is taken after the selection is done.
     */
    init {
        if (ignoreMediaFiles) {
            // With media files ignored, only the first creative of the inline ad is kept, even if
            // it has no linear part. mediaUrlString and selectedMediaFile stay null, and
            // hasFoundMediaFile stays false.
            selectedCreativeForMediaUrl = inlineAd.inLine?.creatives?.firstOrNull()
            // -1.0 is stored when the first creative, its linear part or its duration is missing.
            duration = selectedCreativeForMediaUrl?.linear?.duration ?: -1.0
        } else {
            updateSelectedMediaFile()
        }
        // The companion is picked here whatever ignoreMediaFiles is. Later quality changes do not
        // redo it.
        selectCompanion()
    }

    /** Taken once the media file is chosen, whose type it is. */
    override var adType: InlineAd.AdType = apparentAdType()

    // ---- Account methods to interface ModuleAd ----

    override val adParameters: AdParameters? get() =
        selectedCreativeForMediaUrl?.linear?.adParameters?.copy()

    /**
     * Null until a media file is selected, which never happens on the ignoreMediaFiles path.
     */
    override val height: Int? get() = selectedMediaFile?.height

    override val width: Int? get() = selectedMediaFile?.width

    override val advertiser: Advertiser? get() {
        return inlineAd.inLine?.advertiser?.copy()
    }

    // ---- Companions ----

    override val allCompanions: List<CompanionAd> get() {
        // mutableSetOf keeps insertion order (inline creatives, then wrappers in list order) and
        // drops companions equal to one already added. The selected companion is added last, so
        // one created by addAdCompanion is included and a parsed one is not repeated.
        val companions = mutableSetOf<CompanionAd>()

        inlineAd.inLine?.creatives?.forEach { creative ->
            creative.companionAds?.companionList?.let { companions.addAll(it) }
        }

        wrapperAds.forEach { wrapper ->
            wrapper.wrapper?.creatives?.forEach { creative ->
                creative.companionAds?.companionList?.let { companions.addAll(it) }
            }
        }

        selectedCompanionVast?.let { companions.add(it) }

        return companions.toList()
    }

    /**
     * Overrides whatever selectCompanion chose. The HTML string becomes the companion resource,
     * wrapped in a new companion inside a new creative, so allCompanions and the companion branch
     * of trackingEvents read it.
     */
    override fun addAdCompanion(htmlData: String) {
        companionResource = htmlData
        companionResourceType = CompanionResourceType.HTML

        val companion = CompanionAd(htmlResources = mutableListOf(htmlData))
        selectedCompanionVast = companion
        selectedCreativeForCompanion = Creative(
            companionAds = CompanionAds(companionList = mutableListOf(companion))
        )

        hasFoundCompanion = true
        hasCompanion = true
    }

    // ---- Extensions ----

    override val allVastVerifications: List<VastVerification> get() {
        // The order is the inline ad's own verifications, then those in its extensions, then for
        // each wrapper its own followed by its extensions'. Nothing is de-duplicated.
        val verifications = mutableListOf<VastVerification>()
        inlineAd.inLine?.adVerifications?.let { verifications.addAll(it) }
        inlineAd.inLine?.extensions?.forEach { extension ->
            extension.adVerifications?.let { verifications.addAll(it) }
        }

        wrapperAds.forEach { wrapper ->
            val wrapperVerifications = mutableListOf<VastVerification>()
            wrapper.wrapper?.adVerifications?.let { wrapperVerifications.addAll(it) }
            // mapNotNull drops extensions without verifications before the lists are flattened.
            wrapper.wrapper?.extensions?.let { exts ->
                wrapperVerifications.addAll(exts.mapNotNull { it.adVerifications }.flatten())
            }
            if (wrapperVerifications.isNotEmpty()) verifications.addAll(wrapperVerifications)
        }

        return verifications
    }

    override val allVideoClickTrackingUrlStrings: List<String> get() {
        return ModuleAdHelper.allVideoClickTrackingUrlStrings(this)
    }

    // ---- Tracking / impressions / errors / pricing -----

    override val videoClickThroughUrlString: String? get() {
        return ModuleAdHelper.videoClickThroughUrlString(this)
    }

    /**
     * Only the selected media creative's extensions are returned, and the list is empty when no
     * creative is selected.
     */
    override val creativeExtensions: List<Any> get() =
        selectedCreativeForMediaUrl?.creativeExtensions?.toList() ?: emptyList()

    override val extensions: List<Extension> get() {
        // Inline extensions come first, then each wrapper's in list order. Wrappers without
        // extensions add nothing.
        val inlineExts = inlineAd.inLine?.extensions ?: emptyList()
        val wrapperExts = wrapperAds.mapNotNull { it.wrapper?.extensions }.flatten()
        return (inlineExts + wrapperExts).toList()
    }

    override val errorUrlStrings: List<String> get() {
        // Error URLs are collected the same way: inline first, then each wrapper's in list order.
        val errors =
            inlineAd.inLine?.errors?.toMutableList() ?: mutableListOf()
        wrapperAds.forEach { wrapper ->
            wrapper.wrapper?.errors?.let { errors.addAll(it) }
        }
        return errors.toList()
    }

    override fun impressions(): List<Impression> {
        // Inline impressions come first, followed by each wrapper's in list order.
        val inline = inlineAd.inLine?.impressions ?: emptyList()
        val wrappers = wrapperAds.mapNotNull { it.wrapper?.impressions }.flatten()
        return inline + wrappers
    }

    override fun mediaFiles(): List<MediaFile> {
        // Lists only the files of the selected creative, not every file in the ad. When media
        // files are ignored, this is still the first creative's file list.
        return selectedCreativeForMediaUrl?.linear?.mediaFiles?.mediaFileList ?: emptyList()
    }

    override val pricing: Pricing? get() {
        // The inline ad's pricing wins. Otherwise the last wrapper in list order that has pricing
        // is used, and a copy is returned. With wrappers [A without pricing, B, C], C's pricing is
        // returned.
        val pricing = inlineAd.inLine?.pricing ?: wrapperAds.mapNotNull { it.wrapper?.pricing }.lastOrNull()
        return pricing?.copy()
    }

    override val skipOffset: Double? get() {
        return AdUtils.getSkipOffsetFromStr(selectedCreativeForMediaUrl, duration)
    }

    /**
     * Events are matched by comparing each event's name string with type.toStringValue().
     */
    override fun trackingEvents(type: TrackingEvent.EventType, metricType: TrackingEvent.MetricType): List<TrackingEvent> {
        return when (metricType) {

            TrackingEvent.MetricType.LINEAR_AD_METRIC -> {
                // Without a selected media creative, the linear branch returns an empty list.
                val selected = selectedCreativeForMediaUrl ?: return emptyList()
                val creatives = mutableListOf<Creative>()

                wrapperAds.forEach { wrapper ->
                    val seq = selected.sequence
                    // Each wrapper contributes at most one creative. It is the first one with the
                    // selected creative's sequence number or, when the selected creative has no
                    // sequence, the first linear creative without a sequence. A sequence match
                    // need not be linear, and such a creative adds no events below.
                    val creative = if (seq != null) {
                        wrapper.wrapper?.creatives?.firstOrNull { it.sequence == seq }
                    } else {
                        wrapper.wrapper?.creatives?.firstOrNull {
                            it.linear != null && it.sequence == null
                        }
                    }
                    creative?.let { creatives.add(it) }
                }

                // mapNotNull skips matched creatives that lack a linear part or tracking events.
                val wrapperEvents = creatives.mapNotNull { creative ->
                    creative.linear?.trackingEvents?.filter { it.event == type.toStringValue() }
                }.flatten()

                // The selected creative's own events come first in the result, followed by the
                // wrappers' events in wrapper order.
                val selectedEvents = selected.linear?.trackingEvents?.filter {
                    it.event == type.toStringValue()
                }

                (selectedEvents ?: emptyList()).toMutableList().apply { addAll(wrapperEvents) }
            }

            TrackingEvent.MetricType.COMPANION_AD_METRIC -> {
                // Companion events come only from the selected companion, not from the wrappers'
                // companions.
                val companion = selectedCompanionVast ?: return emptyList()
                companion.trackingEvents?.filter { it.event == type.toStringValue() } ?: emptyList()
            }

            else -> emptyList()
        }
    }

    /**
     * Scans creatives in order and stops at the first non-empty HTML resource. It is called only
     * while hasFoundCompanion is false, and that flag is what ends each enclosing loop.
     */
    private fun findHtmlCompanion(creatives: List<Creative>) {
        for (creative in creatives) {
            creative.companionAds?.companionList?.let { companionList ->
                for (companion in companionList) {
                    companion.htmlResources?.let { resources ->
                        for (resource in resources) {
                            if (resource.isNotEmpty()) {
                                companionResource = resource
                                companionResourceType = CompanionResourceType.HTML
                                selectedCompanionVast = companion
                                selectedCreativeForCompanion = creative
                                hasFoundCompanion = true
                                hasCompanion = true
                                break
                            }
                        }
                    }
                    // The break inside the let lambda leaves only the resource loop. The flag is
                    // checked here to leave the companion loop, and again below to leave the
                    // creative loop.
                    if (hasFoundCompanion) break
                }
            }
            if (hasFoundCompanion) break
        }
    }

    /**
     * Runs the same scan as findHtmlCompanion, but over iFrame resources.
     */
    private fun findIFrameCompanion(creatives: List<Creative>) {
        for (creative in creatives) {
            creative.companionAds?.companionList?.let { companionList ->
                for (companion in companionList) {
                    companion.iFrameResources?.let { resources ->
                        for (resource in resources) {
                            if (resource.isNotEmpty()) {
                                companionResource = resource
                                companionResourceType = CompanionResourceType.IFRAME
                                selectedCompanionVast = companion
                                selectedCreativeForCompanion = creative
                                hasFoundCompanion = true
                                hasCompanion = true
                                break
                            }
                        }
                    }
                    if (hasFoundCompanion) break
                }
            }
            if (hasFoundCompanion) break
        }
    }


    /**
     * A static resource needs a non-null value that passes isPlayableUrl. An exception while
     * checking one resource skips just that resource.
     */
    private fun findStaticCompanion(creatives: List<Creative>) {
        for (creative in creatives) {
            creative.companionAds?.companionList?.let { companionList ->
                for (companion in companionList) {
                    companion.staticResources?.let { resources ->
                        for (resource in resources) {
                            val url = resource.value ?: continue
                            try {
                                if (url.isPlayableUrl()) {
                                    companionResource = url
                                    companionResourceType = CompanionResourceType.STATIC
                                    selectedCompanionVast = companion
                                    selectedCreativeForCompanion = creative
                                    hasFoundCompanion = true
                                    hasCompanion = true
                                    break
                                }
                            } catch (e: Exception) {
                                // continue
                            }
                        }
                    }
                    if (hasFoundCompanion) break
                }
            }
            if (hasFoundCompanion) break
        }
    }

    /**
     * Within each companion it tries HTML, then iFrame, then static, before moving on, so the
     * priority applies per companion. A static image in the first companion wins over HTML in a
     * later creative.
     */
    private fun findAnyCompanion(creatives: List<Creative>) {
        for (creative in creatives) {
            creative.companionAds?.companionList?.let { companionList ->
                for (companion in companionList) {
                    // HTML first
                    companion.htmlResources?.let { resources ->
                        for (resource in resources) {
                            if (resource.isNotEmpty()) {
                                companionResource = resource
                                companionResourceType = CompanionResourceType.HTML
                                selectedCompanionVast = companion
                                selectedCreativeForCompanion = creative
                                hasFoundCompanion = true
                                hasCompanion = true
                                break
                            }
                        }
                    }
                    if (hasFoundCompanion) break

                    // iFrame
                    companion.iFrameResources?.let { resources ->
                        for (resource in resources) {
                            if (resource.isNotEmpty()) {
                                companionResource = resource
                                companionResourceType = CompanionResourceType.IFRAME
                                selectedCompanionVast = companion
                                selectedCreativeForCompanion = creative
                                hasFoundCompanion = true
                                hasCompanion = true
                                break
                            }
                        }
                    }
                    if (hasFoundCompanion) break

                    // Static resources last
                    companion.staticResources?.let { resources ->
                        for (resource in resources) {
                            val url = resource.value ?: continue
                            try {
                                if (url.isPlayableUrl()) {
                                    companionResource = url
                                    companionResourceType = CompanionResourceType.STATIC
                                    selectedCompanionVast = companion
                                    selectedCreativeForCompanion = creative
                                    hasFoundCompanion = true
                                    hasCompanion = true
                                    break
                                }
                            } catch (e: Exception) {
                                // continue
                            }
                        }
                    }
                    if (hasFoundCompanion) break
                }
            }
            if (hasFoundCompanion) break
        }
    }

    companion object {
        /**
         * Bands use half-open ranges: LOW is [0, 2.75G speed) and MEDIUM is [2.75G, 3.5G speed).
         * Anything else, including negative values, maps to HIGH. VAST bitrates are in kbps, and the
         * speeds are in bits per second as multiples of 1024, so the speeds are divided by 1024.
         */
        private val lowBitrateRange = 0 until ConnectionType.CEL_2_75G.averageDownloadSpeed / 1024
        private val mediumBitrateRange = ConnectionType.CEL_2_75G.averageDownloadSpeed / 1024 until
                ConnectionType.CEL_3_5G.averageDownloadSpeed / 1024
    }

    /**
     * Sorts by bitrate from high to low, with a missing bitrate counted as 0, and returns the
     * first file within the speed in kbps. If none fits, it falls back to the lowest-bitrate file.
     * Bitrates 3000, 1500 and 800 with a speed of 1000 give 800, and a speed of 500 also gives 800
     * as the last file. An empty list gives null.
     */
    private fun selectMediaFileByConnection(
        mediaFiles: List<MediaFile>,
        connectionType: ConnectionType
    ): MediaFile? {
        val sortedFiles = mediaFiles.sortedWith(Comparator { o1, o2 ->
            (o2.bitrate ?: 0) - (o1.bitrate ?: 0)
        })
        // Buscar el mejor bitrate que sea menor o igual al ancho de banda disponible
        return sortedFiles.firstOrNull { (it.bitrate ?: 0) <= connectionType.averageDownloadSpeed / 1024 }
            ?: sortedFiles.lastOrNull()
    }

    /**
     * A missing bitrate reaches here as 0 and so counts as LOW. Only LOW, MEDIUM and HIGH are
     * returned.
     */
    private fun bitrateToQuality(bitrate: Int): QualityLevel {
        return when (bitrate) {
            in lowBitrateRange -> QualityLevel.LOW
            in mediumBitrateRange -> QualityLevel.MEDIUM
            else -> QualityLevel.HIGH
        }
    }

    /**
     * Accepts a full match of Android's Patterns.WEB_URL, one of the listed scheme prefixes, or a
     * path under the app's files directory.
     */
    private fun String.isPlayableUrl(): Boolean {
        return Patterns.WEB_URL.matcher(this).matches() ||
                this.startsWith("asset://") ||
                this.startsWith("file://") ||
                this.startsWith("rawresource://") ||
                this.startsWith("android.resource://") ||
                this.isLocalFilePath()
    }

    private fun String.isLocalFilePath(): Boolean {
        // Without an application context, bare file paths are rejected and a critical log line is
        // written on every such check.
        val context = AdSdkCore.applicationContext
        if (context != null) {
            return this.startsWith(context.filesDir.path)
        }
        Logger.logCritical("Context required when you test local file! Have you initialized the SDK in this process?")
        return false
    }

    private fun selectCompanion() {
        // Creatives are gathered from the inline ad first and then from each wrapper, so an inline
        // companion beats a wrapper companion of the same type.
        val allCreatives = mutableListOf<Creative>()

        inlineAd.inLine?.creatives?.let { allCreatives.addAll(it) }
        wrapperAds.forEach { wrapper ->
            wrapper.wrapper?.creatives?.let { allCreatives.addAll(it) }
        }

        // Any other preference value runs no preferred search and goes straight to the fallback
        // below.
        when (SdkConfig.settings.preferredResourceType) {
            // If the publisher set a preference, try them first
            PreferredResourceType.HTML -> {
                findHtmlCompanion(allCreatives)
            }
            PreferredResourceType.IMAGE -> {
                findStaticCompanion(allCreatives)
            }
            PreferredResourceType.I_FRAME -> {
                findIFrameCompanion(allCreatives)
            }
            else -> {}
        }

        // Fallback in priority order: HTML > iFrame > Static
        if (!hasFoundCompanion) {
            // If nothing is found, companionResource, its type, the selection and both flags keep
            // their defaults.
            findAnyCompanion(allCreatives)
        }
    }


    /**
     * Searches the inline creatives in order and takes the first playable file under a linear part
     * that has a duration. It ignores ad type, quality level and bitrate cap, and files under a
     * linear part without a duration are skipped.
     */
    private fun selectMediaFile() {
        val creatives = inlineAd.inLine?.creatives ?: return

        for (creative in creatives) {
            val linear = creative.linear ?: continue

            linear.mediaFiles?.mediaFileList?.let { mediaFiles ->
                for (mediaFile in mediaFiles) {
                    try {
                        if (mediaFile.value.isPlayableUrl()) {
                            linear.duration?.let { linearDuration ->
                                duration = linearDuration
                                mediaUrlString = mediaFile.value
                                adParametersString = linear.adParameters?.value
                                selectedMediaFile = mediaFile
                                selectedCreativeForMediaUrl = creative
                                hasFoundMediaFile = true
                                return
                            }
                        }
                    } catch (e: Exception) {
                        // continue
                    }
                }
            }
        }
    }

    private fun selectMediaFileForNetwork(mediaFiles: List<MediaFile>): MediaFile? {
        // The connection type comes from the current network state. Files whose smaller side is
        // known and no larger than the connection's preferred resolution are preferred. A file
        // missing width or height never qualifies, because its smaller side counts as 0.
        val connectionType = ConnectionTypeMapper.toInternetConnectionType(NetworkStateProvider.currentNetworkState)
        // Filter by resolution matching network capability
        val resolutionMatches = mediaFiles.filter {
            val minDim = minOf(it.width ?: 0, it.height ?: 0)
            minDim > 0 && minDim <= connectionType.preferredVideoResolution
        }

        // If no file fits the resolution limit, the choice falls back to bitrate alone over all
        // files.
        return if (resolutionMatches.isNotEmpty()) {
            selectMediaFileByResolutionThenBitrate(resolutionMatches, connectionType)
        } else {
            selectMediaFileByConnection(mediaFiles, connectionType)
        }
    }

    /**
     * Sorts by smaller side, largest first, and within equal sizes by bitrate, highest first, when
     * both bitrates are known. It then takes the first file within the speed, or the last one if
     * none fits. Files of 720/2000, 720/1200 and 480/800 kbps with a speed of 1500 kbps sort in
     * that order, and 720/1200 is picked.
     */
    private fun selectMediaFileByResolutionThenBitrate(
        resolutionMatches: List<MediaFile>,
        connectionType: ConnectionType
    ): MediaFile? {
        val sortedFiles = resolutionMatches.sortedWith(Comparator { o1, o2 ->
            val dim1 = minOf(o1.width ?: 0, o1.height ?: 0)
            val dim2 = minOf(o2.width ?: 0, o2.height ?: 0)
            val res = dim2 - dim1
            // If either bitrate is missing, the comparison stays 0 and the stable sort keeps the
            // input order.
            if (res == 0) {
                if (o1.bitrate != null && o2.bitrate != null) return@Comparator o2.bitrate!! - o1.bitrate!!
            }
            res
        })
        return sortedFiles.firstOrNull { (it.bitrate ?: 0) <= connectionType.averageDownloadSpeed / 1024 }
            ?: sortedFiles.lastOrNull()
    }

    /**
     * Returns the highest-bitrate file whose band equals assetQuality. If none matches, the first
     * file in the original, unsorted order is used. With assetQuality MEDIUM and two files in the
     * MEDIUM band, the higher one wins.
     */
    private fun selectMediaFileByQuality(mediaFiles: List<MediaFile>): MediaFile? {
        return mediaFiles.sortedWith { a, b ->
            (b.bitrate ?: 0) - (a.bitrate ?: 0)
        }.firstOrNull { bitrateToQuality(it.bitrate ?: 0) == assetQuality }
            ?: mediaFiles.firstOrNull()
    }

    /**
     * Returns the highest bitrate not above maxBitrate. If every file is above the cap, the last
     * file in the given order is returned, which is not necessarily the lowest bitrate.
     */
    private fun selectMediaFileUnderBitrate(mediaFiles: List<MediaFile>, maxBitrate: Int): MediaFile? {
        return mediaFiles.sortedWith { a, b ->
            (b.bitrate ?: 0) - (a.bitrate ?: 0)
        }.firstOrNull { (it.bitrate ?: 0) <= maxBitrate }
            ?: mediaFiles.lastOrNull()
    }

    /**
     * Called from init and from the assetQuality and preferredMaxBitRate setters. It clears the
     * whole media selection first, so an early return leaves the ad with no media URL.
     */
    private fun updateSelectedMediaFile() {
        // Reset state
        duration = null
        mediaUrlString = null
        adParametersString = null
        selectedMediaFile = null
        selectedCreativeForMediaUrl = null
        hasFoundMediaFile = false
        // apparentAdType is read after the fields are cleared, and only files whose adType equals
        // it become candidates.
        val apparentAdType = apparentAdType()
        val creatives = inlineAd.inLine?.creatives ?: return
        // Collect all media files that match adType
        val allMediaFiles = creatives.mapNotNull { creative ->
            creative.linear?.let { linear ->
                if (linear.duration != null) {
                    // Creatives whose linear part has no duration contribute no files.
                    linear.mediaFiles?.mediaFileList
                } else null
            }
        }.flatten().filter { it.value.isPlayableUrl() }.filter { it.adType == apparentAdType}
        // With no candidate, the method returns without trying the selectMediaFile fallback.
        if (allMediaFiles.isEmpty()) return

        // A cap, when set, overrides assetQuality entirely. Otherwise AUTO picks by network and
        // any other level picks by band. Each selector returns a file whenever the list is
        // non-empty.
        val selectedMediaFile = if (preferredMaxBitRate > 0) {
            // Si hay un bitrate maximo preferido, seleccionar el mas cercano por debajo
            selectMediaFileUnderBitrate(allMediaFiles, preferredMaxBitRate)
        } else {
            when (assetQuality) {
                // Auto: Seleccion por ancho de banda disponible
                QualityLevel.AUTO -> selectMediaFileForNetwork(allMediaFiles)
                // Alta/Media/Baja: seleccion por nivel de calidad
                else -> selectMediaFileByQuality(allMediaFiles)
            }
        }
        if (selectedMediaFile != null) {
            // Find and apply the selected media file
            for (creative in creatives) {
                val linear = creative.linear
                if (linear != null) {
                    // Matching uses equality, so the first creative holding an equal file supplies
                    // the duration and ad parameters.
                    val matchingFile = linear.mediaFiles?.mediaFileList?.firstOrNull { it == selectedMediaFile }
                    if (matchingFile != null) {
                        this.duration = linear.duration
                        this.mediaUrlString = matchingFile.value
                        this.adParametersString = linear.adParameters?.value
                        this.selectedMediaFile = matchingFile
                        this.selectedCreativeForMediaUrl = creative
                        this.hasFoundMediaFile = true
                        break
                    }
                }
            }
        }

        // The fallback runs only when a file was chosen but no creative was found holding it.
        if (!hasFoundMediaFile) {
            selectMediaFile()
        }
    }
}
